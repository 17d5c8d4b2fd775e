/*
 * Stand-in for a node of the PL/I AST (a list of statements and blocks); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

public class StructureNodeList extends AbstractASTNodeList {
}
