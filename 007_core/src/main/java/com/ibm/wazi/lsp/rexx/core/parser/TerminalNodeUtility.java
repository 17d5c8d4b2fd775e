/*
 * Classifies a parse-tree leaf by the rule index of its immediate parent context, comparing it
 * against rule constants of the generated REXX parser. Only the direct parent is checked, so a
 * leaf nested deeper under a matching rule does not match.
 */
package com.ibm.wazi.lsp.rexx.core.parser;

import com.ibm.wazi.lsp.rexx.grammar.RexxParser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Classifies terminal nodes by the rule index of their parent in the
 * generated REXX parser.
 */
public class TerminalNodeUtility {
	
	private TerminalNodeUtility() {
		throw new IllegalStateException("Do not create instances.");
	}

	/**
	 * Returns true if the parent rule is any of the variable rules or constant_symbol; variables
	 * are checked first.
	 */
	public static boolean isVariableOrConstant(TerminalNode node) {
		if (isVariable(node)) {
			return true;
		}
		if(isConstant(node)) {
			return true;
		}
		return false;
	}
	
	public static boolean isConstant(TerminalNode node) {
		int rule = getParent(node).getRuleIndex();
		if (rule == RexxParser.RULE_constant_symbol) {
			return true;
		}
		return false;
	}
	
	public static boolean isVariable(TerminalNode node) {
		int rule = getParent(node).getRuleIndex();
		// Five rules count as variables, including reserved_keywords, stem and compound_symbol. So
		// a leaf under compound_symbol makes both this check and isCompoundSymbol return true, and
		// a leaf under stem likewise passes isStem.
		if ( rule == RexxParser.RULE_variable ||
			 rule == RexxParser.RULE_stem ||
			 rule == RexxParser.RULE_simple_symbol ||
			 rule == RexxParser.RULE_compound_symbol ||
			 rule == RexxParser.RULE_reserved_keywords ) {
			return true;
		}
		return false;
	}
	
	public static boolean isString(TerminalNode node) {
		int rule = getParent(node).getRuleIndex();
		if (rule == RexxParser.RULE_string) {
			return true;
		}
		return false;
	}
	
	public static boolean isCompoundSymbol(TerminalNode node) {
		int rule = getParent(node).getRuleIndex();
		if (rule == RexxParser.RULE_compound_symbol) {
			return true;
		}
		return false;
	}

	public static boolean isStem(TerminalNode node) {
		int rule = getParent(node).getRuleIndex();
		if (rule == RexxParser.RULE_stem) {
			return true;
		}
		return false;
	}
	
	/**
	 * Each classifier calls getRuleIndex on this result, so the node must have a parent that is a
	 * rule context.
	 */
	public static ParserRuleContext getParent(TerminalNode node) {
		return (ParserRuleContext)node.getParent();
	}

}
