/*
 * Plain stand-in for the COBOL analysis utilities (symbol tables, enclosing programs, symbol
 * hierarchies). Without a tree there is no symbol table and no enclosing program.
 */
package com.ibm.systemz.cobol.editor.core;

import com.ibm.systemz.cobol.editor.core.symbolTable.Symbol;

import lpg.runtime.IAst;

public final class CobolAnalysisUtils {

	private CobolAnalysisUtils() {
	}

	public static Object getSymbolTable(IAst root, boolean create) {
		return null;
	}

	public static IAst getEnclosingProgram(IAst node) {
		return null;
	}

	public static String printSymbolHierarchy(Symbol symbol, String indent, String firstIndent, String prefix) {
		return prefix + symbol.getName();
	}
}
