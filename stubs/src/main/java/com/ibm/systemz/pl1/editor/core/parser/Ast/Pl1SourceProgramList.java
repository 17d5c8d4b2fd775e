/*
 * Stand-in for a node of the PL/I AST (the programs of a source); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

public class Pl1SourceProgramList extends AbstractASTNodeList {

	public Pl1SourceProgram getPl1SourceProgramAt(int i) {
		return (Pl1SourceProgram) getElementAt(i);
	}
}
