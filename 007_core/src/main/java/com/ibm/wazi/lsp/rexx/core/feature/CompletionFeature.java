package com.ibm.wazi.lsp.rexx.core.feature;

import com.ibm.wazi.lsp.rexx.core.parser.visitor.CompletionVisitor;
import com.ibm.wazi.lsp.rexx.core.parser.visitor.PositionVisitor;
import com.ibm.wazi.lsp.rexx.core.sync.DocumentCache;

import java.util.Arrays;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

/**
 * This class provides completion for REXX/Open Object REXX
 *
 */
public class CompletionFeature {
    private CompletionFeature() { // SONAR
        throw new IllegalStateException("Do not create instances.");
    }

    /**
     * Get completion items for the document given in the parameters
     *
     * @param params the completion parameters
     * @param code   the {@link CancelChecker} to check for a requested cancel
     *               operation
     * @return a list of completion items
     */
    public static Either<List<CompletionItem>, CompletionList> completion(final CompletionParams params,
            final CancelChecker code) {

        // A document without a cached tree yields an empty list rather than null, so the client
        // still gets a valid result.
        final ParseTree tree = DocumentCache.getInstance().getTree(params.getTextDocument().getUri(), code);
        if (tree == null) {
            return Either.forLeft(Arrays.asList());
        }

        final PositionVisitor pv = new PositionVisitor(params.getPosition());
        // The token under the cursor. It is null when the position is on no terminal, and the
        // completion visitor receives that null.
        final var declaration = pv.visit(tree);
        // Cancel is checked after the position search and before the full completion walk.
        code.checkCanceled();

        final CompletionVisitor visitor = new CompletionVisitor(params, declaration);
        return visitor.visit(tree);
    }
}
