/*
 * Stand-in for the EXEC CICS AST: the list of options written after a CICS verb. Nothing builds
 * one, so it has no options.
 */
package com.ibm.systemz.common.editor.execcics.ast;

import java.util.List;

public abstract class CicsOptionsList<T extends CicsOption> {

	public List<T> getChildren() {
		return List.of();
	}
}
