/*
 * Stand-in for the EXEC CICS AST: the options of DELETEQTS.
 */
package com.ibm.systemz.common.editor.execcics.ast;

import java.util.List;

public class DELETEQTSOptionsList extends CicsOptionsList<DELETEQTSOptions> {

	public DELETEQTSOptionsList(List<DELETEQTSOptions> children) {
		super(children);
	}
}
