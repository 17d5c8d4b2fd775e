/*
 * Answers a find-references request for an HLASM document. It locates the one operand, symbol or
 * operation node under the cursor in the AST cached for the URI, then maps every range the AST
 * reports for the same name to a Location. The range search runs through FutureTaskExecutor with a
 * monitor built from the request's cancel checker and a check tied to the document version read at
 * request time. The result is an empty list when there is no AST, the request is cancelled, or the
 * cursor does not hit exactly one such node.
 */
package com.ibm.wazi.lsp.hlasm.core.handlers;

import com.ibm.wazi.lsp.common.core.feature.FutureTaskExecutor;
import com.ibm.wazi.lsp.common.protocol.CancellableProgressMonitor;
import com.ibm.wazi.lsp.hlasm.core.parser.AST;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTNode;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTOperand;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTOperation;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTSymbol;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.ReferenceParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public class ReferenceHandler {

    /**
     * Register the operand that is being searched for and search.
     * 
     * @param params
     * @param cancelChecker
     * @return The locations of the same symbol or operation in the document.
     */
    public static List<Location> findReferences(ReferenceParams params , CancelChecker cancelChecker){

        DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
        String uri = params.getTextDocument().getUri();
        // A null AST for this URI leads straight to an empty result below.
        AST ast = ASTCache.getLastGoodAST(uri);
        // Cancellation Check
        if (ast == null || cancelChecker.isCanceled())
            return new ArrayList<>();
        Position cursorPosition = params.getPosition();
        // Collect the Nodes that are being searched (highlighted)
        List<ASTNode> foundList = ast.find(cursorPosition)
            .stream()
            .filter(n -> n instanceof ASTOperand || n instanceof ASTSymbol || n instanceof ASTOperation)
            .collect(Collectors.toList());

        // Cancellation Check
        if (foundList.size() != 1 || cancelChecker.isCanceled())
            return new ArrayList<>();
        // Index 0 exists because the list was just checked to hold exactly one node.
        ASTNode foundNode = foundList.get(0);

        // Wraps the cancel checker so the executor can stop the search when the client cancels.
        IProgressMonitor monitor = new CancellableProgressMonitor(cancelChecker);
        // Version Check
        java.util.function.BooleanSupplier sameVersion = dh.sameVersion(uri, dh.getVersion(uri));

        if (foundNode instanceof ASTOperand) {
            // An operand can name more than one symbol, so the cursor position picks one. Null
            // means the cursor is not on a symbol, and the method falls through to the empty
            // result at the end.
            String symbol = ((ASTOperand) foundNode).getSymbol(cursorPosition);
            if (symbol != null) {
                return FutureTaskExecutor.supply(() -> ast.findSymbolRanges(symbol).stream()
                    .map(r -> new Location(uri, r))
                    .collect(Collectors.toList()), monitor, sameVersion);
            }
        } else if (foundNode instanceof ASTSymbol) {
            String symbol = ((ASTSymbol) foundNode).getSymbol(false);

            return FutureTaskExecutor.supply(() -> ast.findSymbolRanges(symbol).stream()
                .map(r -> new Location(uri, r))
                .collect(Collectors.toList()), monitor, sameVersion);
        } else if (foundNode instanceof ASTOperation) {
            String operation = ((ASTOperation) foundNode).getOperation();
            // Operations are matched by their operation name, not as symbols.
            return FutureTaskExecutor.supply(() -> ast.findOperationRanges(operation).stream()
                .map(r -> new Location(uri, r))
                .collect(Collectors.toList()), monitor, sameVersion);
        }

        return new ArrayList<>();
    }
}
