/*
 * Stand-in for a node of the PL/I AST (a list of statements and blocks); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import java.util.List;

import lpg.runtime.IToken;

public class StructureNodeList extends AbstractASTNodeList {

	public StructureNodeList(IToken leftIToken, IToken rightIToken, List<? extends ASTNode> list) {
		super(leftIToken, rightIToken, list);
	}
}
