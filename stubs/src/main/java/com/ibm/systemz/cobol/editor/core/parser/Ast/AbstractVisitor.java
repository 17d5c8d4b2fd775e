/*
 * Plain stand-in for the visitor of the COBOL parser's AST: one visit overload per node type the
 * project's visitors override. Each reports itself to unimplementedVisitor and returns true.
 */
package com.ibm.systemz.cobol.editor.core.parser.Ast;

import lpg.runtime.IAst;
import lpg.runtime.IAstVisitor;

/**
 * Typed visit overloads all delegate to visit(ASTNode), which reports the runtime class's simple
 * name, such as visit(IfStatement), to unimplementedVisitor and returns true; preVisit always
 * returns true.
 */
public abstract class AbstractVisitor implements IAstVisitor {

	public abstract void unimplementedVisitor(String s);

	@Override
	public boolean preVisit(IAst element) {
		return true;
	}

	@Override
	public void postVisit(IAst element) {
	}

	public boolean visit(ASTNode n) {
		unimplementedVisitor("visit(" + n.getClass().getSimpleName() + ")");
		return true;
	}

	public boolean visit(CobolSourceProgram n) {
		return visit((ASTNode) n);
	}

	public boolean visit(NestedSourceProgram n) {
		return visit((ASTNode) n);
	}

	public boolean visit(IdentificationDivision n) {
		return visit((ASTNode) n);
	}

	public boolean visit(ProgramIdCobolSourceProgram n) {
		return visit((ASTNode) n);
	}

	public boolean visit(ProgramIdNestedCobolSourceProgram n) {
		return visit((ASTNode) n);
	}

	public boolean visit(EnvironmentDivision n) {
		return visit((ASTNode) n);
	}

	public boolean visit(DataDivision n) {
		return visit((ASTNode) n);
	}

	public boolean visit(DataDivisionContent n) {
		return visit((ASTNode) n);
	}

	public boolean visit(FileSection n) {
		return visit((ASTNode) n);
	}

	public boolean visit(WorkingStorageSection n) {
		return visit((ASTNode) n);
	}

	public boolean visit(LocalStorageSection n) {
		return visit((ASTNode) n);
	}

	public boolean visit(LinkageSection n) {
		return visit((ASTNode) n);
	}

	public boolean visit(ProcedureDivision0 n) {
		return visit((ASTNode) n);
	}

	public boolean visit(ProcedureDivision1 n) {
		return visit((ASTNode) n);
	}

	public boolean visit(IfStatement n) {
		return visit((ASTNode) n);
	}

	public boolean visit(EvalWhenListStatementList n) {
		return visit((ASTNode) n);
	}

	public boolean visit(SqlOrCics n) {
		return visit((ASTNode) n);
	}
}
