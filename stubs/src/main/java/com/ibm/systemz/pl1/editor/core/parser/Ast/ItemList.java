/*
 * Stand-in for a node of the PL/I AST (the items of INITIAL); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import java.util.List;

import lpg.runtime.IToken;

public class ItemList extends AbstractASTNodeList {

	public ItemList(IToken leftIToken, IToken rightIToken, List<? extends ASTNode> list) {
		super(leftIToken, rightIToken, list);
	}

	public IItem getItemAt(int i) {
		return (IItem) getElementAt(i);
	}
}
