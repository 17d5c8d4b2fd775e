/*
 * Stand-in for the base of the PL/I AST lists: the elements in source order; the stand-in parser
 * builds none, so a list has no elements.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import java.util.ArrayList;

public abstract class AbstractASTNodeList extends ASTNode {

	private final ArrayList<ASTNode> list = new ArrayList<>();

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
