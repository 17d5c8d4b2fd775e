/*
 * Stand-in for a node of the PL/I AST (the programs of a source); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import java.util.List;

import lpg.runtime.IToken;

public class Pl1SourceProgramList extends AbstractASTNodeList {

	public Pl1SourceProgramList(IToken leftIToken, IToken rightIToken, List<? extends ASTNode> list) {
		super(leftIToken, rightIToken, list);
	}

	public Pl1SourceProgram getPl1SourceProgramAt(int i) {
		return (Pl1SourceProgram) getElementAt(i);
	}
}
