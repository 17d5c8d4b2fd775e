/*
 * Stand-in for a PL/I token with hover text, an active/inactive state and an explicit semantic
 * type. The stand-in lexer makes none.
 */
package com.ibm.systemz.pl1.editor.core.parser;

import lpg.runtime.Token;

public abstract class EnhancedToken extends Token {

	public enum SemanticType {
		COMMENT, COMMENT_TASK_TAG, EXEC_BLOCK_COMMENT, NUMERIC, LITERAL, MACRO_REPLACEMENT
	}

	public abstract boolean hasHoverInfo();

	public abstract String getHoverText(HoverFormat format);

	public abstract boolean isActive();

	public abstract boolean hasExplicitSemanticType();

	public abstract SemanticType getSemanticType();
}
