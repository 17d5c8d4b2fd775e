/*
 * Plain stand-in for the factory of COBOL symbol tables: no node has an enclosing table.
 */
package com.ibm.systemz.cobol.editor.core.symbolTable;

import lpg.runtime.IAst;

public final class SymbolTableFactory {

	private SymbolTableFactory() {
	}

	public static SymbolTable getEnclosingSymbolTable(IAst node) {
		return null;
	}
}
