package com.ibm.wazi.lsp.cobol.core.handlers;

import com.ibm.systemz.cobol.editor.core.parser.CobolParseController;
import com.ibm.wazi.lsp.cobol.core.feature.visitor.FoldingRangeVisitor;

import java.util.ArrayList;
import java.util.List;

import lpg.runtime.IAst;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.FoldingRange;
import org.eclipse.lsp4j.FoldingRangeRequestParams;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

public class FoldingRangeHandler {
    /**
     * The visitor is replaced on every call and collects the ranges for that call. One handler
     * instance therefore serves one request at a time.
     */
    private FoldingRangeVisitor visitor;

    public List<FoldingRange> computeFoldingRanges(FoldingRangeRequestParams params, CancelChecker code) {
        DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
        visitor = new FoldingRangeVisitor(params);

        final String uri = params.getTextDocument().getUri();
        CobolParseController cpc = dh.awaitCobolParseController(uri, code);

        // With a full AST, folds come only from the tree. The symbol and text fallback runs only
        // when no AST exists.
        IAst astRoot = (IAst) cpc.getCurrentAst();
        if (astRoot != null) {
            // CodeFolding - Calculate "real" folds (depends on AST Parse Tree)
            astRoot.accept(visitor);
            code.checkCanceled();
        }
        else {
            code.checkCanceled();

            // CodeFolding - If unable to create complete AST Parse Tree, get partial information
            // from the document symbols
            Document document;
            if ((uri != null) && ((document = DocumentsHandler.getDocumentsHandler().getDocument(uri)) != null)) {

                // get String content from Document in memory
                String documentText = document.get();

                // get the document symbols
                DocumentSymbolHandler symbolHandler = new DocumentSymbolHandler();
                List<Either<SymbolInformation, DocumentSymbol>> symbols =
                        symbolHandler.getSymbols(documentText, code);
                code.checkCanceled();

                // check at least one DocumentSymbol property exists
                if (symbols != null && !symbols.isEmpty()) {

                    // add their ranges as folds
                    saveRangesFromDocumentSymbols(symbols);
                }

                // get DataDescription locations from Text
                visitor.addDataDescriptionRangesFromText(1, documentText);
            }
        }

        return visitor.getFoldingRanges();
    }

    private void saveRangesFromDocumentSymbols(
            List<Either<SymbolInformation, DocumentSymbol>> eitherList) {

        List<DocumentSymbol> symbols = new ArrayList<>();
        // Only the DocumentSymbol side of each entry is read.
        for (Either<SymbolInformation, DocumentSymbol> either : eitherList) {
            symbols.add(either.getRight());
        }

        // Children are appended to the list while it is walked, so this index loop reaches every
        // descendant level by level. An iterator here would throw ConcurrentModificationException.
        for (int i = 0; i < symbols.size(); i++) {
            Range range = symbols.get(i).getRange();

            // Only lines are kept; character positions are dropped from the fold.
            int startLine = range.getStart().getLine();
            int endLine = range.getEnd().getLine();

            // Add the Range to the visitor for storage
            visitor.addCustomFoldToFoldingRanges(startLine, endLine);

            // if there are children, add them to the list to calculate ranges
            List<DocumentSymbol> children = symbols.get(i).getChildren();
            if (children != null && !children.isEmpty()) {
                for (DocumentSymbol child: children) {
                    symbols.add(child);
                }
            }
        }
    }
}
