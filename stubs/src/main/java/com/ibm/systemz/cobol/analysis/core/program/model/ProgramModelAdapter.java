/*
 * Plain stand-in for the adapter that makes a program model from a COBOL tree; it makes an empty
 * model.
 */
package com.ibm.systemz.cobol.analysis.core.program.model;

import com.ibm.dmh.programModel.DmhProgramModel;

import java.util.Map;

import lpg.runtime.IAst;

public class ProgramModelAdapter {

	public ProgramModelAdapter(IAst root) {
	}

	public DmhProgramModel adapt() {
		return new DmhProgramModel();
	}

	public Map<String, IAst> getStatementAssetKeyToASTMap() {
		return Map.of();
	}
}
