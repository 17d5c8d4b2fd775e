/*
 * Stand-in for a node of the PL/I AST (the statements and blocks of a program); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import java.util.List;

import lpg.runtime.IToken;

public class ProgramBlock extends AbstractASTNodeList implements IStructureNode {

	public ProgramBlock(IToken leftIToken, IToken rightIToken, List<? extends ASTNode> list) {
		super(leftIToken, rightIToken, list);
	}
}
