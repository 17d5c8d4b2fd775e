package com.ibm.wazi.lsp.hlasm.core.handlers;

import com.ibm.wazi.lsp.hlasm.core.parser.AST;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.FoldingRange;
import org.eclipse.lsp4j.FoldingRangeRequestParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

/**
 * Handler for textDocument/foldingRange requests.
 * Computes folding ranges for HLASM code using the AST cache and document parsing.
 */
public class FoldingRangeHandler {

    /**
     * Returns an empty list for unknown URIs. The checker throws on cancellation, which ends the
     * request with no result.
     */
    public List<FoldingRange> computeFoldingRanges(FoldingRangeRequestParams params, CancelChecker code) {
        String uri = params.getTextDocument().getUri();
        Document document = DocumentsHandler.getDocumentsHandler().getDocument(uri);

        if (document == null) {
            return new ArrayList<>();
        }

        // A fresh visitor per request, because it accumulates ranges and open-block stacks.
        FoldingRangeVisitor visitor = new FoldingRangeVisitor();

        // Get the AST from cache (use last "known" good AST to handle syntax errors)
        AST ast = ASTCache.awaitLastGoodAST(uri);
        if (ast != null && ast.getRoot() != null) {
            visitor.visitNode(ast.getRoot());
            code.checkCanceled();
        }

        // Process comment blocks directly from the document
        visitor.processComments(document);
        code.checkCanceled();

        return visitor.getFoldingRanges();
    }
}
