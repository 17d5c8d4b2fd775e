/*
 * Plain stand-in for the base of the PL/I AST nodes (lpg AST nodes spanning a range of tokens).
 * The stand-in parser builds no tree; a node has no tokens or children, its text is empty and a
 * visitor only gets its preVisit/postVisit calls.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import java.util.ArrayList;

import lpg.runtime.IAst;
import lpg.runtime.IAstVisitor;
import lpg.runtime.IToken;

public abstract class ASTNode implements IAst {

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
	@SuppressWarnings("rawtypes")
	public ArrayList getChildren() {
		return new ArrayList<>();
	}

	@Override
	@SuppressWarnings("rawtypes")
	public ArrayList getAllChildren() {
		return getChildren();
	}

	@Override
	public void accept(IAstVisitor v) {
		v.preVisit(this);
		v.postVisit(this);
	}

	/**
	 * The source text of the node, empty as the node has no tokens.
	 */
	@Override
	public String toString() {
		return "";
	}
}
