/*
 * Stand-in for the EXEC CICS AST: the options of READPREV.
 */
package com.ibm.systemz.common.editor.execcics.ast;

import java.util.List;

public class READPREVOptionsList extends CicsOptionsList<READPREVOptions> {

	public READPREVOptionsList(List<READPREVOptions> children) {
		super(children);
	}
}
