/*
 * Stand-in for the EXEC CICS AST: one option of a CICS command. Nothing builds one, so it has no
 * value and the keyword getters of the subclasses give null.
 */
package com.ibm.systemz.common.editor.execcics.ast;

public abstract class CicsOption {

	public ICicsDataValue getCicsDataValue() {
		return null;
	}
}
