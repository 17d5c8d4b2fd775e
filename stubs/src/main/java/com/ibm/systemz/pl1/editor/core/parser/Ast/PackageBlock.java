/*
 * Stand-in for a node of the PL/I AST (PACKAGE); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import lpg.runtime.IToken;

public class PackageBlock extends ASTNode implements IStructureNode {

	private final StructureNodeList contents;

	public PackageBlock(IToken leftIToken, IToken rightIToken, StructureNodeList contents) {
		super(leftIToken, rightIToken);
		this.contents = contents;
	}

	public StructureNodeList getContents() {
		return contents;
	}
}
