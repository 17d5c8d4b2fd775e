package com.ibm.wazi.lsp.rexx.core.feature;

import com.ibm.wazi.lsp.rexx.core.parser.visitor.HoverVisitor;
import com.ibm.wazi.lsp.rexx.core.sync.DocumentCache;

import org.antlr.v4.runtime.tree.ParseTree;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

/**
 * This class provides hovers for REXX/Open Object REXX
 *
 */
public class HoverFeature {

    private HoverFeature() { // SONAR
        throw new IllegalStateException("Do not create instances.");
    }

    /**
     * Get hover information for the position given in the parameters
     *
     * @param params the hover parameters
     * @param code   the {@link CancelChecker} to check for a requested cancel
     *               operation
     * @return a hover
     */
    public static Hover hover(final HoverParams params, final CancelChecker code) {
        Hover result = null;
        final String uri = params.getTextDocument().getUri();
        // Only documents that already have a tree are hovered; any other document gets null.
        if (DocumentCache.getInstance().containsTree(uri)) {
            ParseTree tree = DocumentCache.getInstance().getTree(uri, code);
            code.checkCanceled();
            result = new HoverVisitor(params, code).visit(tree);
            // A hover with neither contents nor range carries nothing, so it becomes null, meaning
            // no hover.
            if (result != null && result.getContents() == null && result.getRange() == null) {
                result = null;
            }
        }
        return result;
    }
}
