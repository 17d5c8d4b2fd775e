/*
 * Plain stand-in for a symbol of the COBOL symbol table: its name, kind (0-8), declaring node and
 * parent symbol. The stand-in analysis makes no symbol.
 */
package com.ibm.systemz.cobol.editor.core.symbolTable;

import lpg.runtime.IAst;

public class Symbol {

	private final String name;
	private final int type;
	private final IAst decl;
	private final Symbol parent;

	public Symbol(String name, int type, IAst decl, Symbol parent) {
		this.name = name;
		this.type = type;
		this.decl = decl;
		this.parent = parent;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public IAst getDecl() {
		return decl;
	}

	public Symbol getParent() {
		return parent;
	}
}
