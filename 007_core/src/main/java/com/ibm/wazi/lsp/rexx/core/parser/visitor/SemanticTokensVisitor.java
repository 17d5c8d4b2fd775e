/*
 * Walks a Rexx parse tree and collects semantic token references for keywords, function names,
 * labels, include members, strings, numbers and variables. Each overridden visit method starts
 * from a fresh list from defaultResult, adds references for its own tokens through addTerminal or
 * addRule, and then usually appends the results of its children. defaultResult and aggregateResult
 * make the inherited visitChildren join child lists in child order. Each reference gets its range
 * from NodeRangeUtility and its numeric type from the map that
 * SemanticTokensProcessor.getTokenTypes returns. References appear in the order they are added,
 * not sorted by position.
 */
package com.ibm.wazi.lsp.rexx.core.parser.visitor;

import com.ibm.wazi.lsp.common.core.handlers.SemanticTokensProcessor;
import com.ibm.wazi.lsp.common.core.lsp.SemanticTokenReference;
import com.ibm.wazi.lsp.rexx.core.parser.NodeRangeUtility;
import com.ibm.wazi.lsp.rexx.grammar.RexxParser.*;
import com.ibm.wazi.lsp.rexx.grammar.RexxParserBaseVisitor;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

/**
 * This visitor is used to compute semantic tokens for a Rexx file.
 */
public class SemanticTokensVisitor extends RexxParserBaseVisitor<List<SemanticTokenReference>> {

	/**
	 * This overridden method is necessary to start with a list that is otherwise empty. If this is omitted, the returned
	 * list will be null by default.
	 */
	@Override
	protected List<SemanticTokenReference> defaultResult() {
		// A new list is returned on every call because the visit methods add to it directly, so
		// one shared instance would mix the results of unrelated nodes.
		return new ArrayList<>();
	}

	/**
	 * Merges the semantic token references of each visited child into the aggregate list, so that the references of
	 * earlier children are kept.
	 */
	@Override
	protected List<SemanticTokenReference> aggregateResult(List<SemanticTokenReference> aggregate,
			List<SemanticTokenReference> nextResult) {
		// The aggregate is changed in place and returned. Terminal children without an override
		// yield the empty default list, so a keyword already added by a visit method is not added
		// again when visitChildren reaches it.
		aggregate.addAll(nextResult);
		return aggregate;
	}

	@Override
	public List<SemanticTokenReference> visitAddress_(Address_Context ctx) {
		// Most single-keyword statements go through visitKeywordWithChildren: the keyword comes
		// first, then whatever its subrules produce.
		return visitKeywordWithChildren(ctx.KWD_ADDRESS(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitArg_(Arg_Context ctx) {
		return visitKeywordWithChildren(ctx.KWD_ARG(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitCall_(Call_Context ctx) {
		// A CALL has either a function name with optional parameters or an ON/OFF specification.
		// Only the branch whose subrule is present adds references.
		List<SemanticTokenReference> refs = defaultResult();
		addTerminal(refs, ctx.KWD_CALL(), "keyword");
		if (ctx.function_name() != null) {
			// The whole function_name range becomes one "function" token, and the rule is not
			// visited further, so the symbols inside it get no tokens of their own.
			addRule(refs, ctx.function_name(), "function");

			if (ctx.call_parms() != null) {
				// Parameters are visited only when a function name exists, because call_parms
				// belongs to that form of CALL.
				refs.addAll(visit(ctx.call_parms()));
			}
		} else if (ctx.callon_spec() != null) {
			refs.addAll(visit(ctx.callon_spec()));
		}

		return refs;
	}

	@Override
	public List<SemanticTokenReference> visitDo_(Do_Context ctx) {
		List<SemanticTokenReference> refs = defaultResult();
		// DO and END are both added before the body is visited, so in the list the END reference
		// comes before the body's references. If END is absent, addTerminal skips it.
		addTerminal(refs, ctx.KWD_DO(), "keyword");
		addTerminal(refs, ctx.KWD_END(), "keyword");
		refs.addAll(visitChildren(ctx));
		return refs;
	}

	@Override
	public List<SemanticTokenReference> visitDo_rep(Do_repContext ctx) {
		List<SemanticTokenReference> refs = defaultResult();
		// FOREVER is optional here; if it is missing, only the children contribute.
		addTerminal(refs, ctx.KWD_FOREVER(), "keyword");
		refs.addAll(visitChildren(ctx));
		return refs;
	}

	@Override
	public List<SemanticTokenReference> visitDot(DotContext ctx) {
		// The TO, BY and FOR clauses of a DO loop each mark their own keyword and then visit their
		// expression.
		return visitKeywordWithChildren(ctx.KWD_TO(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitDob(DobContext ctx) {
		return visitKeywordWithChildren(ctx.KWD_BY(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitDof(DofContext ctx) {
		return visitKeywordWithChildren(ctx.KWD_FOR(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitDo_cond(Do_condContext ctx) {
		List<SemanticTokenReference> refs = defaultResult();
		// A condition clause holds WHILE or UNTIL; the keyword that is absent is null and is
		// skipped.
		addTerminal(refs, ctx.KWD_WHILE(), "keyword");
		addTerminal(refs, ctx.KWD_UNTIL(), "keyword");
		refs.addAll(visitChildren(ctx));
		return refs;
	}

	@Override
	public List<SemanticTokenReference> visitDrop_(Drop_Context ctx) {
		return visitKeywordWithChildren(ctx.KWD_DROP(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitElse_(Else_Context ctx) {
		return visitKeywordWithChildren(ctx.KWD_ELSE(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitExit_(Exit_Context ctx) {
		return visitKeywordWithChildren(ctx.KWD_EXIT(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitIf_(If_Context ctx) {
		return visitKeywordWithChildren(ctx.KWD_IF(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitInterpret_(Interpret_Context ctx) {
		return visitKeywordWithChildren(ctx.KWD_INTERPRET(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitIterate_(Iterate_Context ctx) {
		return visitKeywordWithChildren(ctx.KWD_ITERATE(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitLeave_(Leave_Context ctx) {
		return visitKeywordWithChildren(ctx.KWD_LEAVE(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitNop_(Nop_Context ctx) {
		return visitKeywordWithChildren(ctx.KWD_NOP(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitNumeric_(Numeric_Context ctx) {
		return visitKeywordWithChildren(ctx.KWD_NUMERIC(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitOptions_(Options_Context ctx) {
		return visitKeywordWithChildren(ctx.KWD_OPTIONS(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitOtherwise_(Otherwise_Context ctx) {
		return visitKeywordWithChildren(ctx.KWD_OTHERWISE(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitParse_(Parse_Context ctx) {
		List<SemanticTokenReference> refs = defaultResult();
		addTerminal(refs, ctx.KWD_PARSE(), "keyword");
		// UPPER is optional in PARSE, so for a plain PARSE only the PARSE keyword and the children
		// are added.
		addTerminal(refs, ctx.KWD_UPPER(), "keyword");
		refs.addAll(visitChildren(ctx));
		return refs;
	}

	@Override
	public List<SemanticTokenReference> visitParse_key(Parse_keyContext ctx) {
		List<SemanticTokenReference> refs = defaultResult();
		// Every source keyword is tried and only the non-null one adds a token. No children are
		// visited, so this rule yields keyword tokens only.
		addTerminal(refs, ctx.KWD_ARG(), "keyword");
		addTerminal(refs, ctx.KWD_EXTERNAL(), "keyword");
		addTerminal(refs, ctx.KWD_NUMERIC(), "keyword");
		addTerminal(refs, ctx.KWD_PULL(), "keyword");
		addTerminal(refs, ctx.KWD_SOURCE(), "keyword");
		addTerminal(refs, ctx.KWD_VERSION(), "keyword");
		return refs;
	}

	@Override
	public List<SemanticTokenReference> visitParse_value(Parse_valueContext ctx) {
		List<SemanticTokenReference> refs = defaultResult();
		// VALUE and WITH are both added before the expression between them is visited.
		addTerminal(refs, ctx.KWD_VALUE(), "keyword");
		addTerminal(refs, ctx.KWD_WITH(), "keyword");
		refs.addAll(visitChildren(ctx));
		return refs;
	}

	@Override
	public List<SemanticTokenReference> visitParse_var(Parse_varContext ctx) {
		return visitKeywordWithChildren(ctx.KWD_VAR(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitProcedure_(Procedure_Context ctx) {
		List<SemanticTokenReference> refs = defaultResult();
		addTerminal(refs, ctx.KWD_PROCEDURE(), "keyword");
		// EXPOSE appears only in PROCEDURE EXPOSE; otherwise only PROCEDURE and the children are
		// added.
		addTerminal(refs, ctx.KWD_EXPOSE(), "keyword");
		refs.addAll(visitChildren(ctx));
		return refs;
	}

	@Override
	public List<SemanticTokenReference> visitPull_(Pull_Context ctx) {
		return visitKeywordWithChildren(ctx.KWD_PULL(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitPush_(Push_Context ctx) {
		return visitKeywordWithChildren(ctx.KWD_PUSH(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitQueue_(Queue_Context ctx) {
		return visitKeywordWithChildren(ctx.KWD_QUEUE(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitReturn_(Return_Context ctx) {
		return visitKeywordWithChildren(ctx.KWD_RETURN(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitSay_(Say_Context ctx) {
		return visitKeywordWithChildren(ctx.KWD_SAY(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitSelect_(Select_Context ctx) {
		List<SemanticTokenReference> refs = defaultResult();
		addTerminal(refs, ctx.KWD_SELECT(), "keyword");
		// As with DO, the END of SELECT is added before the WHEN and OTHERWISE branches are
		// visited.
		addTerminal(refs, ctx.KWD_END(), "keyword");
		refs.addAll(visitChildren(ctx));
		return refs;
	}

	@Override
	public List<SemanticTokenReference> visitSignal_(Signal_Context ctx) {
		return visitKeywordWithChildren(ctx.KWD_SIGNAL(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitThen_(Then_Context ctx) {
		return visitKeywordWithChildren(ctx.KWD_THEN(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitTrace_(Trace_Context ctx) {
		return visitKeywordWithChildren(ctx.KWD_TRACE(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitUpper_(Upper_Context ctx) {
		return visitKeywordWithChildren(ctx.KWD_UPPER(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitWhen_(When_Context ctx) {
		return visitKeywordWithChildren(ctx.KWD_WHEN(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitCallon_spec(Callon_specContext ctx) {
		List<SemanticTokenReference> refs = defaultResult();
		// ON, OFF and NAME are each tried; absent ones are skipped. The target after NAME is
		// marked as a "label" rather than a "function" because it names the routine that handles
		// the condition.
		addTerminal(refs, ctx.KWD_ON(), "keyword");
		addTerminal(refs, ctx.KWD_OFF(), "keyword");
		addTerminal(refs, ctx.KWD_NAME(), "keyword");
		if (ctx.callable_condition() != null) {
			// The condition subrule is visited explicitly because this method does not call
			// visitChildren.
			refs.addAll(visit(ctx.callable_condition()));
		}
		if (ctx.function_name() != null) {
			addRule(refs, ctx.function_name(), "label");
		}

		return refs;
	}

	@Override
	public List<SemanticTokenReference> visitCallable_condition(Callable_conditionContext ctx) {
		List<SemanticTokenReference> refs = defaultResult();
		addTerminal(refs, ctx.KWD_ERROR(), "keyword");
		addTerminal(refs, ctx.KWD_FAILURE(), "keyword");
		addTerminal(refs, ctx.KWD_HALT(), "keyword");
		return refs;
	}

	@Override
	public List<SemanticTokenReference> visitSignal_spec(Signal_specContext ctx) {
		List<SemanticTokenReference> refs = defaultResult();
		addTerminal(refs, ctx.KWD_ON(), "keyword");
		addTerminal(refs, ctx.KWD_OFF(), "keyword");
		addTerminal(refs, ctx.KWD_NAME(), "keyword");
		// SIGNAL ON/OFF follows the same shape as CALL ON/OFF but takes the wider condition rule,
		// which also allows NOVALUE and SYNTAX.
		if (ctx.condition() != null) {
			refs.addAll(visit(ctx.condition()));
		}
		if (ctx.function_name() != null) {
			addRule(refs, ctx.function_name(), "label");
		}

		return refs;
	}

	@Override
	public List<SemanticTokenReference> visitCondition(ConditionContext ctx) {
		List<SemanticTokenReference> refs = defaultResult();
		// Callable conditions (ERROR, FAILURE, HALT) are handled by visitCallable_condition; only
		// the two extra conditions are added here.
		if (ctx.callable_condition() != null) {
			refs.addAll(visit(ctx.callable_condition()));
		}
		addTerminal(refs, ctx.KWD_NOVALUE(), "keyword");
		addTerminal(refs, ctx.KWD_SYNTAX(), "keyword");
		return refs;
	}

	@Override
	public List<SemanticTokenReference> visitNumeric_digits(Numeric_digitsContext ctx) {
		return visitKeywordWithChildren(ctx.KWD_DIGITS(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitNumeric_form(Numeric_formContext ctx) {
		List<SemanticTokenReference> refs = defaultResult();
		addTerminal(refs, ctx.KWD_FORM(), "keyword");
		// FORM is followed by ENGINEERING or SCIENTIFIC; the keyword that is missing yields
		// nothing.
		addTerminal(refs, ctx.KWD_ENGINEERING(), "keyword");
		addTerminal(refs, ctx.KWD_SCIENTIFIC(), "keyword");
		refs.addAll(visitChildren(ctx));
		return refs;
	}

	@Override
	public List<SemanticTokenReference> visitNumeric_fuzz(Numeric_fuzzContext ctx) {
		return visitKeywordWithChildren(ctx.KWD_FUZZ(), ctx);
	}

	@Override
	public List<SemanticTokenReference> visitValueexp(ValueexpContext ctx) {
		List<SemanticTokenReference> refs = defaultResult();
		// VALUE in this expression form gets a keyword token before the expression is visited.
		addTerminal(refs, ctx.KWD_VALUE(), "keyword");
		refs.addAll(visitChildren(ctx));
		return refs;
	}

	@Override
	public List<SemanticTokenReference> visitFunction_(Function_Context ctx) {
		List<SemanticTokenReference> refs = defaultResult();
		// The name is marked as a "function", and the tokens of its parameter list are appended
		// after it.
		addRule(refs, ctx.function_name(), "function");
		refs.addAll(visit(ctx.function_parameters()));
		return refs;
	}

	@Override
	public List<SemanticTokenReference> visitSubroutine_start(Subroutine_startContext ctx) {
		List<SemanticTokenReference> refs = defaultResult();
		// The label is marked as a "type" token over its whole range.
		addRule(refs, ctx.label(), "type");
		// The loop starts at index 1, skipping the first child, so the label, expected in that
		// position and already marked above, is not visited again and does not yield duplicate
		// tokens.
		for (int i = 1; i < ctx.getChildCount(); i++) {
			refs.addAll(visit(ctx.getChild(i)));
		}
		return refs;
	}

	@Override
	public List<SemanticTokenReference> visitInclude_statement(Include_statementContext ctx) {
		List<SemanticTokenReference> refs = defaultResult();
		// The include member between the open and close markers is marked as a "parameter"; both
		// markers are marked as keywords.
		addTerminal(refs, ctx.STMT_INCLUDE_OPEN(), "keyword");
		addTerminal(refs, ctx.STMT_INCLUDE_MEMBER(), "parameter");
		addTerminal(refs, ctx.STMT_INCLUDE_CLOSE(), "keyword");
		return refs;
	}

	@Override
	public List<SemanticTokenReference> visitString(StringContext ctx) {
		List<SemanticTokenReference> refs = defaultResult();
		// Each literal string becomes one "string" token covering its full text, quotes included
		// as far as the terminal covers them.
		addTerminal(refs, ctx.STRING(), "string");
		return refs;
	}

	@Override
	public List<SemanticTokenReference> visitConstant_symbol(Constant_symbolContext ctx) {
		List<SemanticTokenReference> refs = defaultResult();
		// Constant symbols are marked as "number" tokens.
		addTerminal(refs, ctx.CONSTANT_SYMBOL(), "number");
		return refs;
	}

	@Override
	public List<SemanticTokenReference> visitVariable(VariableContext ctx) {
		List<SemanticTokenReference> refs = defaultResult();

		// Special variables and reserved keywords are marked directly; any other variable
		// is handled through its subrules.
		if (ctx.SPECIAL_VAR() != null) {
			// SPECIAL_VAR and reserved keywords used as variables are marked directly as
			// "parameter" tokens without visiting their children.
			addTerminal(refs, ctx.SPECIAL_VAR(), "parameter");
		} else if (ctx.reserved_keywords() != null) {
			addRule(refs, ctx.reserved_keywords(), "parameter");
		} else {
			// For any other variable, the children's list is returned in place of refs, which is
			// still empty at this point, so nothing is lost.
			return visitChildren(ctx);
		}

		return refs;
	}

	@Override
	public List<SemanticTokenReference> visitSimple_symbol(Simple_symbolContext ctx) {
		List<SemanticTokenReference> refs = defaultResult();
		// Simple, stem and compound symbols each become one "parameter" token over the whole
		// symbol, so the parts of a compound symbol are not split.
		addTerminal(refs, ctx.SIMPLE_SYMBOL(), "parameter");
		return refs;
	}

	@Override
	public List<SemanticTokenReference> visitStem(StemContext ctx) {
		List<SemanticTokenReference> refs = defaultResult();
		addTerminal(refs, ctx.STEM(), "parameter");
		return refs;
	}

	@Override
	public List<SemanticTokenReference> visitCompound_symbol(Compound_symbolContext ctx) {
		List<SemanticTokenReference> refs = defaultResult();
		addTerminal(refs, ctx.COMPOUND_SYMBOL(), "parameter");
		return refs;
	}

	/**
	 * Returns semantic tokens composed of a keyword and all of the keyword's children.
	 * 
	 * @param keyword The keyword that will be included in the token references.
	 * @param ctx     The parser rule context to use for retrieving children.
	 * @return A new collection of token references.
	 */
	private List<SemanticTokenReference> visitKeywordWithChildren(TerminalNode keyword, ParserRuleContext ctx) {
		List<SemanticTokenReference> refs = defaultResult();
		// A null keyword is skipped by addTerminal, so the children are still visited when the
		// keyword is absent.
		addTerminal(refs, keyword, "keyword");
		refs.addAll(visitChildren(ctx));
		return refs;
	}

	/**
	 * Generates a semantic token reference from a terminal node, and adds it to a given collection. If the node is null,
	 * then no reference wil be created and added.
	 * 
	 * @param refs      A collection of token references to add to.
	 * @param node      A terminal node.
	 * @param tokenType A token type for the reference.
	 */
	private static void addTerminal(List<SemanticTokenReference> refs, TerminalNode node, String tokenType) {
		// Optional keywords come back as null from the context accessors; returning early lets
		// callers try every optional keyword without checking each one.
		if (node == null) {
			return;
		}

		// The range is taken from the node itself, so a terminal yields a token covering exactly
		// that token's text.
		Range range = NodeRangeUtility.getRange(node);
		refs.add(makeRef(range.getStart(), range.getEnd(), tokenType));
	}

	/**
	 * Generates a semantic token reference from a parser rule, and adds it to a given collection. If the rule is null,
	 * then no reference wil be created and added.
	 * 
	 * @param refs      A collection of token references to add to.
	 * @param ctx       A parser rule context.
	 * @param tokenType A token type for the reference.
	 */
	private static void addRule(List<SemanticTokenReference> refs, ParserRuleContext ctx, String tokenType) {
		if (ctx == null) {
			return;
		}

		// For a rule, the range spans from its first to its last token, so a multi-token rule
		// becomes a single reference.
		Range range = NodeRangeUtility.getRange(ctx);
		refs.add(makeRef(range.getStart(), range.getEnd(), tokenType));
	}

	/**
	 * Generates a semantic token reference from a start position, an end position and a token type.
	 * 
	 * @param start     The reference's starting position.
	 * @param end       The reference's ending position.
	 * @param tokenType The reference's type.
	 * @return A new token reference.
	 */
	private static SemanticTokenReference makeRef(Position start, Position end, String tokenType) {
		// The token type name is turned into its numeric type through the processor's table, and 0
		// is passed as the final argument for every reference.
		return new SemanticTokenReference(start, end, SemanticTokensProcessor.getTokenTypes().get(tokenType), 0);
	}
}
