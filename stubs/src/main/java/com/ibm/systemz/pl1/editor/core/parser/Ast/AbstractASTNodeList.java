/*
 * Stand-in for the base of the PL/I AST lists: the elements in source order; the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import java.util.ArrayList;
import java.util.List;

import lpg.runtime.IToken;

public abstract class AbstractASTNodeList extends ASTNode {

	private final ArrayList<ASTNode> list;

	protected AbstractASTNodeList(IToken leftIToken, IToken rightIToken, List<? extends ASTNode> list) {
		super(leftIToken, rightIToken);
		this.list = new ArrayList<>(list);
	}

	public int size() {
		return list.size();
	}

	public ASTNode getElementAt(int i) {
		return list.get(i);
	}

	@SuppressWarnings("rawtypes")
	public ArrayList getArrayList() {
		return list;
	}
}
