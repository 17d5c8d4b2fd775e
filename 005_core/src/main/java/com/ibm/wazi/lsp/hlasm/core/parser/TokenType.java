package com.ibm.wazi.lsp.hlasm.core.parser;

/*
 * The part of the line being tokenized.
 */
public enum TokenType {
	
	UNKNOWN,
	
	COMMENT,
	
	/*
	 * A part of a macro, operation or operand that begins with an '&'.
	 */
	SYMBOL,
	
	/*
	 * The macro name of a macro statement.
	 */
	MACRO,
	MACRO_END,
	
	/*
	 * An operation (instruction).
	 */
	OPERATION,
	
	OPERAND
}
