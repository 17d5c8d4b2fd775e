/*
 * Stand-in for a node of the PL/I AST (the attributes of a declared name); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import java.util.List;

import lpg.runtime.IToken;

public class AttributesList extends AbstractASTNodeList {

	public AttributesList(IToken leftIToken, IToken rightIToken, List<? extends ASTNode> list) {
		super(leftIToken, rightIToken, list);
	}

	public IAttributes getAttributesAt(int i) {
		return (IAttributes) getElementAt(i);
	}
}
