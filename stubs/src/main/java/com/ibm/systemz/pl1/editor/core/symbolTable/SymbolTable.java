/*
 * Plain stand-in for a scope of the PL/I symbol table: it holds no symbol and has no enclosing
 * scope.
 */
package com.ibm.systemz.pl1.editor.core.symbolTable;

import lpg.runtime.IAst;

public class SymbolTable {

	public Symbol getSymbol(IAst decl) {
		return null;
	}

	public SymbolTable getParent() {
		return null;
	}
}
