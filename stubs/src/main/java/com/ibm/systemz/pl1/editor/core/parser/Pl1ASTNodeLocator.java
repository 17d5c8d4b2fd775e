/*
 * Plain stand-in for the locator of the AST node at a source offset: it finds no node.
 */
package com.ibm.systemz.pl1.editor.core.parser;

public class Pl1ASTNodeLocator {

	public Pl1ASTNodeLocator(String fileName) {
	}

	public Object findNode(Object astRoot, int offset) {
		return null;
	}
}
