package com.ibm.wazi.lsp.rexx.core.feature;

import com.ibm.wazi.lsp.rexx.core.parser.TerminalNodeUtility;
import com.ibm.wazi.lsp.rexx.core.parser.visitor.PositionVisitor;
import com.ibm.wazi.lsp.rexx.core.parser.visitor.ReferenceVisitor;
import com.ibm.wazi.lsp.rexx.core.sync.DocumentCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.ReferenceParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

/**
 * This class provides references for REXX / Object REXX
 *
 */
public class ReferenceFeature {

    private ReferenceFeature() { // SONAR
        throw new IllegalStateException("Do not create instances.");
    }

    /**
     * Find references for a REXX file
     *
     * @param params The {@link ReferenceParams}
     * @param code   the {@link CancelChecker} to check for a requested cancel
     *               operation
     * @return a list of references
     */
    public static List<Location> references(final ReferenceParams params, final CancelChecker code) {

        final ParseTree tree = DocumentCache.getInstance().getTree(params.getTextDocument().getUri(), code);
        // No tree gives an empty list.
        if (tree == null) {
            return Arrays.asList();
        }

        final PositionVisitor pv = new PositionVisitor(params.getPosition());
        // The token at the cursor, or null when the position is on no terminal.
        final var declaration = pv.visit(tree);
        // Cancel is checked between the position lookup and the whole-tree reference walk.
        code.checkCanceled();

        // Without a symbol there is nothing to match, so the result is empty.
        if (declaration == null || TerminalNodeUtility.isString(declaration)) {
            return new ArrayList<>();
        }

        final ReferenceVisitor visitor = new ReferenceVisitor(params, declaration);
        return visitor.visit(tree);
    }
}
