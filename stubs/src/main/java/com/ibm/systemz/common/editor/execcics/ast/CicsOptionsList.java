/*
 * Stand-in for the EXEC CICS AST: the list of options written after a CICS verb.
 */
package com.ibm.systemz.common.editor.execcics.ast;

import java.util.List;

public abstract class CicsOptionsList<T extends CicsOption> {

	private final List<T> children;

	protected CicsOptionsList(List<T> children) {
		this.children = children;
	}

	public List<T> getChildren() {
		return children;
	}
}
