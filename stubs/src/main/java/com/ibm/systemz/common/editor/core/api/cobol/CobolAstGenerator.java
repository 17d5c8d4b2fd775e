/*
 * Plain stand-in for the generator of a COBOL tree's JSON form (CobolAstGenerator). The stand-in parser builds
 * no tree, and no tree gives no JSON (null).
 */
package com.ibm.systemz.common.editor.core.api.cobol;

import com.ibm.systemz.cobol.editor.core.parser.Ast.ASTNode;

public final class CobolAstGenerator {

	private CobolAstGenerator() {
	}

	public static String getASTasJson(ASTNode root) {
		return null;
	}
}
