/*
 * Plain stand-in for the classification of PL/I token kinds: the stand-in lexer makes no token of
 * a PL/I kind, so no kind is a symbol or a keyword.
 */
package com.ibm.systemz.pl1.editor.core.parser;

public final class PliTokenUtilities {

	private PliTokenUtilities() {
	}

	public static boolean isSymbol(int kind) {
		return false;
	}

	public static boolean isKeyword(int kind) {
		return false;
	}
}
