/*
 * Stand-in for the EXEC CICS AST: the options of READQTD.
 */
package com.ibm.systemz.common.editor.execcics.ast;

import java.util.List;

public class READQTDOptionsList extends CicsOptionsList<READQTDOptions> {

	public READQTDOptionsList(List<READQTDOptions> children) {
		super(children);
	}
}
