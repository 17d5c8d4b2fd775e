/*
 * Stand-in for a node of the PL/I AST (the declared names of a DECLARE); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

public class DeclarePartList extends AbstractASTNodeList {

	public IDeclarePart getDeclarePartAt(int i) {
		return (IDeclarePart) getElementAt(i);
	}
}
