/*
 * Plain stand-in for the hover text of a PL/I symbol (its declaration and attributes): it gives
 * none.
 */
package com.ibm.systemz.pl1.editor.core;

import com.ibm.systemz.pl1.editor.core.symbolTable.Symbol;

public final class HoverUtils {

	/**
	 * Hover text of a symbol.
	 */
	public static class HoverInfo {
		public final StringBuffer buffer = new StringBuffer();
	}

	private HoverUtils() {
	}

	public static HoverInfo convertHoverInfoToString(Symbol symbol, boolean html) {
		return null;
	}
}
