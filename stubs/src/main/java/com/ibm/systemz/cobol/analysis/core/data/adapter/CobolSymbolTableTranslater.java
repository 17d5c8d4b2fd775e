/*
 * Plain stand-in for the translation of a COBOL symbol table into data elements; without a
 * table there are none.
 */
package com.ibm.systemz.cobol.analysis.core.data.adapter;

import com.ibm.systemz.cobol.editor.core.symbolTable.SymbolTable;

public final class CobolSymbolTableTranslater {

	private CobolSymbolTableTranslater() {
	}

	public static Object[] toElements(SymbolTable symbolTable) {
		return new Object[0];
	}
}
