/*
 * Stand-in for a symbol of the PL/I symbol table: its declaration, the symbol it is nested in and
 * its kind.
 */
package com.ibm.systemz.pl1.editor.core.symbolTable;

import lpg.runtime.IAst;

public class Symbol {

	private final IAst decl;

	public Symbol(IAst decl, Symbol parent, int kind) {
		this.decl = decl;
	}

	public IAst getDecl() {
		return decl;
	}
}
