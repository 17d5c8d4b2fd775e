/*
 * Stand-in for a node of the PL/I AST (PACKAGE); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

public class PackageBlock extends ASTNode implements IStructureNode {

	public StructureNodeList getContents() {
		return null;
	}
}
