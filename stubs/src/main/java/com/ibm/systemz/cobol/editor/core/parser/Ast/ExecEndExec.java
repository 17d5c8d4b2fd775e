/*
 * Plain stand-in for a node type of the COBOL parser's AST (ExecEndExec). The stand-in parser builds no
 * tree, so the members only give what an empty node has.
 */
package com.ibm.systemz.cobol.editor.core.parser.Ast;

public class ExecEndExec extends ASTNode {

	public ASTNodeToken getEXEC() {
		return null;
	}

	public SqlOrCics getSqlOrCics() {
		return null;
	}

	public ASTNodeToken getEND_EXEC() {
		return null;
	}

	public Object getEmbeddedLanguageObject() {
		return null;
	}
}
