/*
 * Stand-in for the EXEC CICS AST: the options of UNLOCK.
 */
package com.ibm.systemz.common.editor.execcics.ast;

import java.util.List;

public class UNLOCKOptionsList extends CicsOptionsList<UNLOCKOptions> {

	public UNLOCKOptionsList(List<UNLOCKOptions> children) {
		super(children);
	}
}
