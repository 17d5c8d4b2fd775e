/*
 * Plain stand-in for a node type of the COBOL parser's AST (EndProgram). The stand-in parser builds no
 * tree, so the members only give what an empty node has.
 */
package com.ibm.systemz.cobol.editor.core.parser.Ast;

public class EndProgram extends ASTNode {
}
