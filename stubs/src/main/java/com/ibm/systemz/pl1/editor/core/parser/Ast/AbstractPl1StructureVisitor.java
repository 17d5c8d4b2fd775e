/*
 * Stand-in for the visitor of the PL/I block structure: one visit per kind of block, each
 * answering whether to visit the block's children. The stand-in nodes call only preVisit and
 * postVisit.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import lpg.runtime.IAst;
import lpg.runtime.IAstVisitor;

public abstract class AbstractPl1StructureVisitor implements IAstVisitor {

	public abstract void unimplementedVisitor(String constructName);

	@Override
	public boolean preVisit(IAst element) {
		return true;
	}

	@Override
	public void postVisit(IAst element) {
	}

	public boolean visit(IfElseBlock n) {
		return true;
	}

	public boolean visit(IfBlock n) {
		return true;
	}

	public boolean visit(ElseBlock n) {
		return true;
	}

	public boolean visit(DoBlock n) {
		return true;
	}

	public boolean visit(SelectBlock n) {
		return true;
	}

	public boolean visit(WhenBlock n) {
		return true;
	}

	public boolean visit(OtherwiseBlock n) {
		return true;
	}

	public boolean visit(PackageBlock n) {
		return true;
	}

	public boolean visit(BeginBlock n) {
		return true;
	}

	public boolean visit(ProcedureBlock n) {
		return true;
	}

	public boolean visit(OnStatementBlock n) {
		return true;
	}
}
