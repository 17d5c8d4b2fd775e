/*
 * Stand-in for a node of the PL/I AST (INITIAL attribute); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import lpg.runtime.IToken;

public class InitialAttr0 extends ASTNode implements IAttributes {

	private final ItemList itemRepeatable;

	public InitialAttr0(IToken leftIToken, IToken rightIToken, ItemList itemRepeatable) {
		super(leftIToken, rightIToken);
		this.itemRepeatable = itemRepeatable;
	}

	public ItemList getItemRepeatable() {
		return itemRepeatable;
	}
}
