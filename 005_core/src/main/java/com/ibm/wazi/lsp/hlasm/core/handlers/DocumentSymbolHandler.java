package com.ibm.wazi.lsp.hlasm.core.handlers;

import com.ibm.wazi.lsp.hlasm.core.parser.AST;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

/**
 * This class handles the document symbol requests from the client
 */
public class DocumentSymbolHandler {

    /*
     * This method returns the symbols of the document's last good AST
     */
    public static List<Either<SymbolInformation, DocumentSymbol>> getSymbols(DocumentSymbolParams params, CancelChecker code) {
        String documentUri = params.getTextDocument().getUri();
        AST lastGoodAST = ASTCache.awaitLastGoodAST(documentUri);
        // A missing AST or a cancelled request before any work yields an empty list, not an error.
        if (lastGoodAST == null || code.isCanceled()) {
            return new ArrayList<>();
        }


        List<Either<SymbolInformation, DocumentSymbol>> documentSymbolList = new ArrayList<>();

        // Get the symbols associated with this document
        List<SymbolInformation> symbolInformationList = lastGoodAST.getSymbolInformation(documentUri);
        // Every symbol is returned as a flat SymbolInformation on the left side; no DocumentSymbol
        // hierarchy is built.
        symbolInformationList.forEach(s -> documentSymbolList.add(Either.forLeft(s)));
        // Throws if cancelled after the list is built, so a cancelled request never returns a
        // partial result.
        code.checkCanceled();

        return documentSymbolList;
    }
}
