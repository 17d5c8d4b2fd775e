/*
 * Stand-in for a node of the PL/I AST (CHARACTER attribute); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

public class StringAttribute0 extends ASTNode implements IAttributes {
}
