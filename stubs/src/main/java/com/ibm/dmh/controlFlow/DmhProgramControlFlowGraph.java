/*
 * Plain stand-in for a program's control flow graph: its nodes and arcs by id.
 */
package com.ibm.dmh.controlFlow;

import java.util.LinkedHashMap;
import java.util.Map;

public class DmhProgramControlFlowGraph {

	private final Map<Integer, DmhProgramControlFlowNode> nodes = new LinkedHashMap<>();
	private final Map<Integer, DmhProgramControlFlowArc> arcs = new LinkedHashMap<>();

	public Map<Integer, DmhProgramControlFlowNode> getNodes() {
		return nodes;
	}

	public Map<Integer, DmhProgramControlFlowArc> getArcs() {
		return arcs;
	}
}
