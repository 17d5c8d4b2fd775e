/*
 * Stand-in for the EXEC CICS AST: the options of READ.
 */
package com.ibm.systemz.common.editor.execcics.ast;

import java.util.List;

public class READOptionsList extends CicsOptionsList<READOptions> {

	public READOptionsList(List<READOptions> children) {
		super(children);
	}
}
