/*
 * Plain stand-in for the provider of a program's CALL, CICS and DL/I name information; it finds
 * none.
 */
package com.ibm.ztest.cobol.analysis.core.name.provider;

import com.ibm.systemz.cobol.editor.core.parser.Ast.CobolSourceProgram;

public class ProgramNameInfoProvider {

	public ProgramNameInfoProvider(CobolSourceProgram program) {
	}

	public Object getCallIdentifierInfo() {
		return null;
	}

	public Object getCicsStatementSetting() {
		return null;
	}

	public Object getDliCommandInfo() {
		return null;
	}
}
