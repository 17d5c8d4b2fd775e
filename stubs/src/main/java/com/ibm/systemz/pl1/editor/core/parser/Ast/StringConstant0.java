/*
 * Stand-in for a node of the PL/I AST (a string constant); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import lpg.runtime.IAst;

public class StringConstant0 extends ASTNode implements IItem {

	public IAst getSTRING_LITERAL() {
		return null;
	}
}
