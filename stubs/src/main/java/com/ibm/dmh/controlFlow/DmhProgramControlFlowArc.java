/*
 * Plain stand-in for an arc of a program's control flow graph.
 */
package com.ibm.dmh.controlFlow;

import com.ibm.dmh.programModel.statement.DmhStatement;

import java.util.Map;

public interface DmhProgramControlFlowArc {

	Integer getSourceNodeId();

	Integer getTargetNodeId();

	Object getCanFallInto();

	int getUniqueArcCount();

	Map<String, DmhStatement> getStatementMap();
}
