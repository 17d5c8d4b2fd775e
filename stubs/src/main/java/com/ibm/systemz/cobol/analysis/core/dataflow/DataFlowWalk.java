/*
 * Plain stand-in for the data flow analysis of a data item: it computes no graph, so the walk
 * is not valid.
 */
package com.ibm.systemz.cobol.analysis.core.dataflow;

import com.ibm.systemz.common.analysis.core.ICFArcAdapter;
import com.ibm.systemz.common.analysis.core.ICFNodeAdapter;

import java.util.List;

import lpg.runtime.IAst;

public class DataFlowWalk {

	public void computeGraph(IAst root, IAst selectedNode) {
	}

	public boolean isValid() {
		return false;
	}

	public String getStatus() {
		return "no data flow analysis";
	}

	public List<ICFNodeAdapter> getNodes() {
		return List.of();
	}

	public List<ICFArcAdapter> getArcs() {
		return List.of();
	}

	public IAst getASTNode(String key) {
		return null;
	}
}
