/*
 * Plain stand-in for the locator of the AST node at an offset. The stand-in parser builds no tree,
 * so no node is found.
 */
package com.ibm.systemz.cobol.editor.core.parser;

public class CobolASTNodeLocator {

	public CobolASTNodeLocator(String uri) {
	}

	public Object findNode(Object root, int offset) {
		return null;
	}
}
