/*
 * Stand-in for the EXEC CICS AST: the options of READNEXT.
 */
package com.ibm.systemz.common.editor.execcics.ast;

import java.util.List;

public class READNEXTOptionsList extends CicsOptionsList<READNEXTOptions> {

	public READNEXTOptionsList(List<READNEXTOptions> children) {
		super(children);
	}
}
