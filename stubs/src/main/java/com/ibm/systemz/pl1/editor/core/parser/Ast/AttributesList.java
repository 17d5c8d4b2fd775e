/*
 * Stand-in for a node of the PL/I AST (the attributes of a declared name); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

public class AttributesList extends AbstractASTNodeList {

	public IAttributes getAttributesAt(int i) {
		return (IAttributes) getElementAt(i);
	}
}
