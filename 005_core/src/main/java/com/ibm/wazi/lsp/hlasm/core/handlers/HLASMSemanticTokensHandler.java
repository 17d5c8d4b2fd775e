/*
 * Builds LSP semantic tokens for an HLASM document from the last good AST and the open document.
 * The AST's position table is walked line by line, and each operation yields up to three
 * references: its label symbol as a keyword, the operation as a function, and one span covering
 * all its operands as a variable. The references are queued in that order and handed to the shared
 * SemanticTokensProcessor for encoding. The walk keeps its current line in a static field, and a
 * synchronized method guards that field.
 */
package com.ibm.wazi.lsp.hlasm.core.handlers;

import com.ibm.wazi.lsp.common.core.handlers.SemanticTokensProcessor;
import com.ibm.wazi.lsp.common.core.lsp.ISemanticTokensHandler;
import com.ibm.wazi.lsp.common.core.lsp.SemanticTokenReference;
import com.ibm.wazi.lsp.hlasm.core.parser.AST;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTNode;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTOperand;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTOperation;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTSymbol;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.SemanticTokens;
import org.eclipse.lsp4j.SemanticTokensParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public class HLASMSemanticTokensHandler implements ISemanticTokensHandler {

    /**
     * Entry method used by the backend to compute the semantic tokens for use by the client
     */
    @Override
    public SemanticTokens getSemanticTokens(SemanticTokensParams params, CancelChecker code) {
        final String docUri = params.getTextDocument().getUri();
        final Deque<SemanticTokenReference> tokenReferences = getSemanticTokenReferences(docUri);
        // The references are encoded only after all of them have been collected, and cancellation
        // is checked once, after encoding, so a cancelled request still does the full computation
        // first.
        final SemanticTokens tokens = SemanticTokensProcessor.processSemanticTokenReferences(tokenReferences, 71);
        code.checkCanceled();
        return tokens;

    }

    /**
     * Returns a Deque of SemanticTokenReference symbols which are repesented in the AST
     *
     * @param docUri the URI of the document
     * @return Deque<SemanticTokenReference>
     */
    public Deque<SemanticTokenReference> getSemanticTokenReferences(String docUri) {
        // Waits for the cached AST. If either the AST or the document is missing, an empty deque
        // is returned, which encodes to no tokens.
        final AST ast = ASTCache.awaitLastGoodAST(docUri);
        final Document document = DocumentsHandler.getDocumentsHandler().getDocument(docUri);
        if (ast == null || document == null) {
            return new ArrayDeque<>();
        } else {
            return parsePositionTable(ast, document.getNumberOfLines());
        }
    }

    /**
     * Shared by every call. It is written by the walk and by addOperationSemanticData, so it is
     * only consistent while the synchronized parsePositionTable holds the class lock.
     */
    private static int lineTracker;

    /**
     * Parsing logic that actually creates the collection of tokens to be returned
     * to the backend that then converts it to the expected format
     */
    private static synchronized Deque<SemanticTokenReference> parsePositionTable(AST ast, int numberOfLines) {
        // The table is copied so that removing entries does not change the AST's own position
        // table.
        final Map<Position, ASTNode> positionTable = new HashMap<>();
        positionTable.putAll(ast.getCtx().getPositionTable());
        Deque<SemanticTokenReference> semanticTokenReferences = new ArrayDeque<>();
        lineTracker = 0;
        while (!positionTable.isEmpty()) {
            positionTable.entrySet().removeIf((entry) -> {
                if (entry.getKey().getLine() == lineTracker || lineTracker > numberOfLines) {
                    final ASTNode node = entry.getValue();
                    if (node instanceof ASTOperation) {
                        final ASTOperation operation = (ASTOperation) node;
                        addSymbolSemanticData(semanticTokenReferences, operation);
                        addOperationSemanticData(semanticTokenReferences, operation);
                        addOperandSemanticData(semanticTokenReferences, operation);
                    }
                    // Entries that are not operations are still removed, but they add no tokens.
                    return true;
                }
                return false;
            });
            lineTracker++;
        }
        return semanticTokenReferences;
    }

    private static void addSymbolSemanticData(Deque<SemanticTokenReference> semanticTokenData, ASTOperation operation) {
        final ASTSymbol symbol = operation.getSymbol();
        if (symbol != null) {
            addData(semanticTokenData, symbol.getRange().getStart(), symbol.getRange().getEnd(),
                    SemanticTokensProcessor.getTokenTypes().get("keyword"), 0);
        }
    }

    private static void addOperationSemanticData(Deque<SemanticTokenReference> semanticTokenData,
                                                 ASTOperation operation) {
        addData(semanticTokenData, operation.getRange().getStart(), operation.getRange().getEnd(),
                SemanticTokensProcessor.getTokenTypes().get("function"), 0);
        // Moves the walk's line to this operation's line, and the rest of the current removeIf
        // pass compares against that value.
        lineTracker = operation.getLine();
    }

    private static void addOperandSemanticData(Deque<SemanticTokenReference> semanticTokenData,
                                               ASTOperation operation) {
        if (operation.getChildren().isEmpty()) {
            return;
        }
        final List<ASTNode> operandChildren = getOperandChildren(operation);
        if (operandChildren.isEmpty()) {
            return;
        }
        // Both positions are replaced in the loop, because the list is known to be non-empty here.
        // With a single operand, the start and end come from the same child.
        Position start = new Position();
        Position end = new Position();
        for (int i = 0; i < operandChildren.size(); i++) {
            if (i == 0) {
                start = operandChildren.get(i).getRange().getStart();
            }
            if (i == operandChildren.size() - 1) {
                end = operandChildren.get(i).getRange().getEnd();
            }
        }

        addData(semanticTokenData, start, end, SemanticTokensProcessor.getTokenTypes().get("variable"), 0);
    }

    private static List<ASTNode> getOperandChildren(ASTOperation operation) {
        final List<ASTNode> operandChildren = new ArrayList<>();
        operandChildren.addAll(operation.getChildren());
        // Filters a copy, so the operation's own children are left unchanged.
        operandChildren.removeIf((child) -> !(child instanceof ASTOperand));
        return operandChildren;
    }

    private static void addData(final Deque<SemanticTokenReference> semanticTokenData, final Position start,
                                final Position end, final Integer type, final int modifier) {
        // Appends at the tail, so the order in the deque is the order of the calls.
        semanticTokenData.add(new SemanticTokenReference(start, end, type, modifier));
    }

}
