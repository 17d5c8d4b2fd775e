/*
 * Plain stand-in for the visitor that collects a program's I/O points (file, CICS, DL/I and CALL
 * statements); it collects none.
 */
package com.ibm.ztest.cobol.analysis.core.visitor;

import com.ibm.systemz.cobol.editor.core.parser.Ast.AbstractVisitor;

import java.util.ArrayList;
import java.util.List;

public class IOPointsVisitor extends AbstractVisitor {

	private final List<Object> ioPoints = new ArrayList<>();

	public IOPointsVisitor(Object callIdentifierInfo, Object cicsStatementSetting, Object dliCommandInfo) {
	}

	@Override
	public void unimplementedVisitor(String s) {
	}

	public List<Object> getIOPointList() {
		return ioPoints;
	}
}
