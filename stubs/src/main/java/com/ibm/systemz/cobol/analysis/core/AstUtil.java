/*
 * Plain stand-in for the analysis AST utilities: the file of a node is the file of its stream.
 */
package com.ibm.systemz.cobol.analysis.core;

import lpg.runtime.IAst;

public final class AstUtil {

	private AstUtil() {
	}

	public static String getFileName(IAst node) {
		return node == null || node.getLeftIToken() == null ? null : node.getLeftIToken().getILexStream().getFileName();
	}
}
