/*
 * Plain stand-in for the translation of a PL/I symbol table into data elements
 * (IDataElementAdapter): the stand-in symbol tables hold no symbol, so there is no element.
 */
package com.ibm.systemz.pl1.analysis.core;

import com.ibm.systemz.pl1.editor.core.symbolTable.SymbolTable;

public final class Pl1SymbolTableTranslator {

	private Pl1SymbolTableTranslator() {
	}

	public static Object[] getElements(SymbolTable symbolTable) {
		return new Object[0];
	}
}
