/*
 * Plain stand-in for the COBOL parser's symbol table. It names no terminal: the entries are empty.
 */
package com.ibm.systemz.cobol.editor.core.parser;

import java.util.Arrays;

public interface CobolParsersym {

	String[] orderedTerminalSymbols = blank(133);

	private static String[] blank(int size) {
		String[] symbols = new String[size];
		Arrays.fill(symbols, "");
		return symbols;
	}
}
