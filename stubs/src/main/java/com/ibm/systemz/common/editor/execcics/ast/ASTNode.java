/*
 * Stand-in for the EXEC CICS AST: base of its nodes, which hand themselves to a visitor.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public abstract class ASTNode {

	public abstract void accept(AbstractVisitor v);
}
