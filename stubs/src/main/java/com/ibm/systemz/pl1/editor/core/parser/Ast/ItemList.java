/*
 * Stand-in for a node of the PL/I AST (the items of INITIAL); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

public class ItemList extends AbstractASTNodeList {

	public IItem getItemAt(int i) {
		return (IItem) getElementAt(i);
	}
}
