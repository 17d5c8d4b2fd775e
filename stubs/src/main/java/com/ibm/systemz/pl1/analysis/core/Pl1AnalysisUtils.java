/*
 * Plain stand-in for the PL/I analysis utilities: the symbol table of an AST. The stand-in parser
 * builds no tree, so there is no symbol table (null).
 */
package com.ibm.systemz.pl1.analysis.core;

import lpg.runtime.IAst;

public final class Pl1AnalysisUtils {

	private Pl1AnalysisUtils() {
	}

	public static Object getSymbolTable(IAst ast, boolean includeImplicit) {
		return null;
	}
}
