/*
 * Stand-in for the EXEC CICS AST: the options of RESETBR.
 */
package com.ibm.systemz.common.editor.execcics.ast;

import java.util.List;

public class RESETBROptionsList extends CicsOptionsList<RESETBROptions> {

	public RESETBROptionsList(List<RESETBROptions> children) {
		super(children);
	}
}
