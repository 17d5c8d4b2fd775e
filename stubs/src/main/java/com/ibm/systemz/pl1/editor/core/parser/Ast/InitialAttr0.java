/*
 * Stand-in for a node of the PL/I AST (INITIAL attribute); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

public class InitialAttr0 extends ASTNode implements IAttributes {

	public ItemList getItemRepeatable() {
		return null;
	}
}
