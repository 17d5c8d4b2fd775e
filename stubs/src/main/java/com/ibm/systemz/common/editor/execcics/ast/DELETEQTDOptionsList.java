/*
 * Stand-in for the EXEC CICS AST: the options of DELETEQTD.
 */
package com.ibm.systemz.common.editor.execcics.ast;

import java.util.List;

public class DELETEQTDOptionsList extends CicsOptionsList<DELETEQTDOptions> {

	public DELETEQTDOptionsList(List<DELETEQTDOptions> children) {
		super(children);
	}
}
