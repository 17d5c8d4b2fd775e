/*
 * Plain stand-in for the control flow analysis of a program model. It analyses nothing: the
 * graph stays empty and the return code is 0.
 */
package com.ibm.dmh.controlFlow;

import com.ibm.dmh.programModel.DmhProgramModel;

public class DmhProgramControlFlow {

	private final DmhProgramControlFlowGraph graph = new DmhProgramControlFlowGraph();

	public DmhProgramControlFlow(DmhProgramModel model, int mode, Object entryPoint, boolean exitNodes, int maxNodes,
			boolean option1, boolean option2, boolean option3) {
	}

	public void run() {
	}

	public int getReturnCode() {
		return 0;
	}

	public DmhProgramControlFlowGraph getGraph() {
		return graph;
	}
}
