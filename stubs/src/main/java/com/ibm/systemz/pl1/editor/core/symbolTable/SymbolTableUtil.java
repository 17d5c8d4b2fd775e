/*
 * Plain stand-in for the lookup of the symbol table scope around an AST node: the stand-in
 * parser builds no symbol table, so there is none.
 */
package com.ibm.systemz.pl1.editor.core.symbolTable;

import lpg.runtime.IAst;

public final class SymbolTableUtil {

	private SymbolTableUtil() {
	}

	public static SymbolTable getEnclosingSymbolTable(IAst node) {
		return null;
	}
}
