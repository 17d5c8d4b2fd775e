/*
 * Stand-in for the visitor of the PL/I AST, with the visits the server uses (DECLARE and EXEC
 * CICS statements). The stand-in nodes call only preVisit and postVisit.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import lpg.runtime.IAst;
import lpg.runtime.IAstVisitor;

public abstract class AbstractVisitor implements IAstVisitor {

	public abstract void unimplementedVisitor(String constructName);

	@Override
	public boolean preVisit(IAst element) {
		return true;
	}

	@Override
	public void postVisit(IAst element) {
	}

	public boolean visit(DeclareStatement n) {
		return true;
	}

	public boolean visit(ExecCicsStatement1 n) {
		return true;
	}
}
