/*
 * Stand-in for the EXEC CICS AST: the options of READQTS.
 */
package com.ibm.systemz.common.editor.execcics.ast;

import java.util.List;

public class READQTSOptionsList extends CicsOptionsList<READQTSOptions> {

	public READQTSOptionsList(List<READQTSOptions> children) {
		super(children);
	}
}
