/*
 * Stand-in for the EXEC CICS AST: the options of WRITEQTS.
 */
package com.ibm.systemz.common.editor.execcics.ast;

import java.util.List;

public class WRITEQTSOptionsList extends CicsOptionsList<WRITEQTSOptions> {

	public WRITEQTSOptionsList(List<WRITEQTSOptions> children) {
		super(children);
	}
}
