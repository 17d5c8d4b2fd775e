/*
 * Stand-in for a node of the PL/I AST (the declared names of a DECLARE); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import java.util.List;

import lpg.runtime.IToken;

public class DeclarePartList extends AbstractASTNodeList {

	public DeclarePartList(IToken leftIToken, IToken rightIToken, List<? extends ASTNode> list) {
		super(leftIToken, rightIToken, list);
	}

	public IDeclarePart getDeclarePartAt(int i) {
		return (IDeclarePart) getElementAt(i);
	}
}
