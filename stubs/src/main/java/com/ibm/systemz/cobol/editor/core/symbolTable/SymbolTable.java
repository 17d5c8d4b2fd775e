/*
 * Plain stand-in for a COBOL symbol table; the stand-in analysis makes none.
 */
package com.ibm.systemz.cobol.editor.core.symbolTable;

import lpg.runtime.IAst;

public class SymbolTable {

	public Symbol getSymbol(IAst decl) {
		return null;
	}
}
