/*
 * Plain stand-in for the map between a program model's statements and their AST nodes; the
 * stand-in model has none.
 */
package com.ibm.systemz.cobol.analysis.core.controlflow;

import com.ibm.dmh.programModel.DmhProgramModel;

import java.util.Map;

import lpg.runtime.IAst;

public class ControlFlowProgramMap {

	public ControlFlowProgramMap(DmhProgramModel model, Map<String, IAst> statementAssetKeyToAst) {
	}

	public int lookupKey(String label, int fileLineNo) {
		return -1;
	}

	public IAst lookupAst(int key) {
		return null;
	}
}
