/*
 * Stand-in for a node of the PL/I AST (the statements and blocks of a program); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

public class ProgramBlock extends AbstractASTNodeList implements IStructureNode {
}
