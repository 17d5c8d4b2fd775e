/*
 * Stand-in for a node of the PL/I AST (a declared name with its level and attributes); the stand-in parser builds none.
 */
package com.ibm.systemz.pl1.editor.core.parser.Ast;

import lpg.runtime.IAst;
import lpg.runtime.IToken;

public class DeclarePart0 extends ASTNode implements IDeclarePart {

	private final IAst declareName;
	private final AttributesList optionalAttributeRepeatable;
	private final Level optionalLevel;

	public DeclarePart0(IToken leftIToken, IToken rightIToken, IAst declareName, AttributesList optionalAttributeRepeatable, Level optionalLevel) {
		super(leftIToken, rightIToken);
		this.declareName = declareName;
		this.optionalAttributeRepeatable = optionalAttributeRepeatable;
		this.optionalLevel = optionalLevel;
	}

	public IAst getDeclareName() {
		return declareName;
	}

	public AttributesList getOptionalAttributeRepeatable() {
		return optionalAttributeRepeatable;
	}

	public Level getOptionalLevel() {
		return optionalLevel;
	}
}
