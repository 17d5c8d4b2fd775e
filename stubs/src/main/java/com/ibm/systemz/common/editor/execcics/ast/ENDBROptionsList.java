/*
 * Stand-in for the EXEC CICS AST: the options of ENDBR.
 */
package com.ibm.systemz.common.editor.execcics.ast;

import java.util.List;

public class ENDBROptionsList extends CicsOptionsList<ENDBROptions> {

	public ENDBROptionsList(List<ENDBROptions> children) {
		super(children);
	}
}
