/*
 * Stand-in for the EXEC CICS AST: the options of REWRITE.
 */
package com.ibm.systemz.common.editor.execcics.ast;

import java.util.List;

public class REWRITEOptionsList extends CicsOptionsList<REWRITEOptions> {

	public REWRITEOptionsList(List<REWRITEOptions> children) {
		super(children);
	}
}
