/*
 * Plain stand-in for a symbol of the COBOL symbol table: its name, kind (0-8), declaring node and
 * parent symbol. The stand-in analysis makes no symbol.
 */
package com.ibm.systemz.cobol.editor.core.symbolTable;

import lpg.runtime.IAst;

public class Symbol {

	public String getName() {
		return null;
	}

	public int getType() {
		return 0;
	}

	public IAst getDecl() {
		return null;
	}

	public Symbol getParent() {
		return null;
	}
}
