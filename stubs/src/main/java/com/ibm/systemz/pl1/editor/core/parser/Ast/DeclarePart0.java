/*
 * Stand-in for a node of the PL/I AST (a declared name with its level and attributes); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import lpg.runtime.IAst;

public class DeclarePart0 extends ASTNode implements IDeclarePart {

	public IAst getDeclareName() {
		return null;
	}

	public AttributesList getOptionalAttributeRepeatable() {
		return null;
	}

	public Level getOptionalLevel() {
		return null;
	}
}
