/*
 * Plain stand-in for the base node of the COBOL parser's AST. The stand-in parser builds no tree;
 * a node has no tokens, parent or children and hands itself to a visitor.
 */
package com.ibm.systemz.cobol.editor.core.parser.Ast;

import java.util.ArrayList;

import lpg.runtime.IAst;
import lpg.runtime.IAstVisitor;
import lpg.runtime.IToken;

public abstract class ASTNode implements IAst {

	private final ArrayList<ASTNode> children = new ArrayList<>();

	@Override
	public IAst getNextAst() {
		return null;
	}

	@Override
	public IAst getParent() {
		return null;
	}

	@Override
	public IToken getLeftIToken() {
		return null;
	}

	@Override
	public IToken getRightIToken() {
		return null;
	}

	@Override
	public IToken[] getPrecedingAdjuncts() {
		return new IToken[0];
	}

	@Override
	public IToken[] getFollowingAdjuncts() {
		return new IToken[0];
	}

	@Override
	public ArrayList<ASTNode> getChildren() {
		return children;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public ArrayList getAllChildren() {
		return new ArrayList<Object>(children);
	}

	@Override
	public void accept(IAstVisitor v) {
		if (v.preVisit(this) && v instanceof AbstractVisitor visitor) {
			visitor.visit(this);
		}
		v.postVisit(this);
	}

	@Override
	public String toString() {
		return "";
	}
}
