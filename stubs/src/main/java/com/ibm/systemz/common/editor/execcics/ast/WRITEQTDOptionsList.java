/*
 * Stand-in for the EXEC CICS AST: the options of WRITEQTD.
 */
package com.ibm.systemz.common.editor.execcics.ast;

import java.util.List;

public class WRITEQTDOptionsList extends CicsOptionsList<WRITEQTDOptions> {

	public WRITEQTDOptionsList(List<WRITEQTDOptions> children) {
		super(children);
	}
}
