/*
 * Collects the locations of all occurrences that match a given declaration token. The constructor
 * classifies the declaration once: whether any ancestor is a function-name or label rule (a
 * routine), or else which rule its immediate parent is. Each visit method compares its node text,
 * ignoring case, with the declaration or the compound segment under the cursor, and returns a
 * one-element list on a match. aggregateResult concatenates the children's lists, starting from an
 * empty list. Compound symbols are handed to CompoundSymbolUtility, which decides matches per
 * segment.
 */
package com.ibm.wazi.lsp.rexx.core.parser.visitor;

import com.ibm.wazi.lsp.rexx.core.parser.CompoundSymbolUtility;
import com.ibm.wazi.lsp.rexx.core.parser.NodeRangeUtility;
import com.ibm.wazi.lsp.rexx.core.parser.TerminalNodeUtility;
import com.ibm.wazi.lsp.rexx.grammar.RexxParser;
import com.ibm.wazi.lsp.rexx.grammar.RexxParserBaseVisitor;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.ReferenceParams;

/**
 * Visitor for all references
 */
public class ReferenceVisitor extends RexxParserBaseVisitor<List<Location>> {

    /**
     * Position in document where references were requested
     **/
    private final Position cursor;

    /**
     * Declaration context of the symbols being searched
     **/
    private final TerminalNode declaration;

    /** Whether declaration is a routine name **/
    private final boolean declarationInternalRoutineName;

    /**
     * The routine classification depends only on the declaration, so it is computed here once
     * instead of on every node comparison.
     */
    public ReferenceVisitor(final ReferenceParams referenceParams, final TerminalNode declaration) {
        this.cursor = referenceParams.getPosition();
        this.declaration = declaration;
        this.declarationInternalRoutineName = isInternalRoutineName(declaration);
    }

    /**
     * Walks every ancestor, not just the immediate parent. For example, a token nested anywhere
     * under a label rule counts as a routine name.
     */
    private static boolean isInternalRoutineName(final TerminalNode node) {
        ParserRuleContext parent = TerminalNodeUtility.getParent(node);

        while (parent != null) {
            if (isRoutineName(parent)) {
                return true;
            }

            parent = parent.getParent();
        }

        return false;
    }

    private static boolean isRoutineName(final ParserRuleContext ctx) {
        int rule = ctx.getRuleIndex();

        // rule indexes of the routine name rules
        if (rule != RexxParser.RULE_function_name && rule != RexxParser.RULE_label) {
            return false;
        }

        return true;
    }

    /**
     * Only the immediate parent rule is checked, so a token deeper inside a symbol rule does not
     * count as a symbol declaration.
     */
    private static boolean isSymbolContext(final TerminalNode node) {
        ParserRuleContext parent = TerminalNodeUtility.getParent(node);

        int rule = parent.getRuleIndex();

        // rule indexes of the symbol rules
        if (rule != RexxParser.RULE_simple_symbol && rule != RexxParser.RULE_constant_symbol
                && rule != RexxParser.RULE_compound_symbol && rule != RexxParser.RULE_reserved_keywords) {
            return false;
        }

        return true;
    }

    private static boolean isStemContext(final TerminalNode node) {
        ParserRuleContext parent = TerminalNodeUtility.getParent(node);

        int rule = parent.getRuleIndex();

        // rule index of the stem rule
        if (rule == RexxParser.RULE_stem) {
            return true;
        }

        return false;
    }

    private boolean isRoutineReference(final ParserRuleContext ctx) {
        // Routine matches need only the same text. Both function_name and label nodes are visited
        // with this test, so a call site and its label are linked.
        if (sameText(ctx) && declarationInternalRoutineName) {
            return true;
        }

        return false;
    }

    private boolean isSymbolReference(final ParserRuleContext ctx) {
        // A routine declaration never matches symbols. A declaration whose parent is a stem rule
        // also fails this test and matches only stems.
        if (sameText(ctx) && !declarationInternalRoutineName && isSymbolContext(declaration)) {
            return true;
        }

        return false;
    }

    private boolean isStemReference(final ParserRuleContext ctx) {
        if (sameText(ctx) && !declarationInternalRoutineName && isStemContext(declaration)) {
            return true;
        }

        return false;
    }

    /**
     * Compares text ignoring case; for a compound symbol declaration the segment
     * at the cursor is compared
     * 
     * @param ctx
     * @return whether node text is the same as declaration node
     */
    private boolean sameText(final ParserRuleContext ctx) {
        return ctx.getText().equalsIgnoreCase(TerminalNodeUtility.isCompoundSymbol(declaration)
                ? CompoundSymbolUtility.extractSegment(declaration, cursor)
                : declaration.getText());
    }

    @Override
    protected List<Location> aggregateResult(final List<Location> aggregate, final List<Location> nextResult) {
        // A new list is built instead of adding to the aggregate, because defaultResult and the
        // single-match results come from Arrays.asList and cannot grow.
        return Stream.concat(aggregate.stream(), nextResult.stream()).collect(Collectors.toList());
    }

    @Override
    protected List<Location> defaultResult() {
        // This empty list seeds the aggregation and is also the result for a node that does not
        // match.
        return Arrays.asList();
    }

    @Override
    public List<Location> visitFunction_name(RexxParser.Function_nameContext ctx) {
        // Children are not visited in either branch, so nodes nested inside a function name are
        // never checked.
        return isRoutineReference(ctx)
            ? Arrays.asList(NodeRangeUtility.extractLocation(ctx))
            : defaultResult();
    }

    @Override
    public List<Location> visitLabel(RexxParser.LabelContext ctx) {
        return isRoutineReference(ctx)
            ? Arrays.asList(NodeRangeUtility.extractLocation(ctx))
            : defaultResult();
    }

    @Override
    public List<Location> visitStem(RexxParser.StemContext ctx) {
        return isStemReference(ctx)
            ? Arrays.asList(NodeRangeUtility.extractLocation(ctx))
            : defaultResult();
    }

    @Override
    public List<Location> visitConstant_symbol(RexxParser.Constant_symbolContext ctx) {
        return isSymbolReference(ctx)
            ? Arrays.asList(NodeRangeUtility.extractLocation(ctx))
            : defaultResult();
    }

    @Override
    public List<Location> visitSimple_symbol(RexxParser.Simple_symbolContext ctx) {
        return isSymbolReference(ctx)
            ? Arrays.asList(NodeRangeUtility.extractLocation(ctx))
            : defaultResult();
    }

    @Override
    public List<Location> visitReserved_keywords(RexxParser.Reserved_keywordsContext ctx) {
        return isSymbolReference(ctx)
            ? Arrays.asList(NodeRangeUtility.extractLocation(ctx))
            : defaultResult();
    }

    @Override
    public List<Location> visitCompound_symbol(RexxParser.Compound_symbolContext ctx) {
        // A routine search ignores compound symbols entirely; otherwise the utility compares the
        // declaration against the compound's parts using the cursor.
        return declarationInternalRoutineName
            ? defaultResult()
            : CompoundSymbolUtility.extractReferences(ctx, declaration, cursor);
    }

}
