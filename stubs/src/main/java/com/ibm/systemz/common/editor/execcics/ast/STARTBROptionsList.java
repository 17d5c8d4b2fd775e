/*
 * Stand-in for the EXEC CICS AST: the options of STARTBR.
 */
package com.ibm.systemz.common.editor.execcics.ast;

import java.util.List;

public class STARTBROptionsList extends CicsOptionsList<STARTBROptions> {

	public STARTBROptionsList(List<STARTBROptions> children) {
		super(children);
	}
}
