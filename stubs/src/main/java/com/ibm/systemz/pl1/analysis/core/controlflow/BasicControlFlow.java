/*
 * Plain stand-in for the PL/I control flow analysis (the graph of procedures, entries and labels
 * of an AST, with the calls and branches between them): it computes no graph, so there are no
 * nodes and no arcs.
 */
package com.ibm.systemz.pl1.analysis.core.controlflow;

import com.ibm.systemz.common.analysis.core.ICFArcAdapter;
import com.ibm.systemz.common.analysis.core.ICFNodeAdapter;

import java.util.ArrayList;
import java.util.List;

import lpg.runtime.IAst;

public class BasicControlFlow {

	private final List<ICFNodeAdapter> nodes = new ArrayList<>();
	private final List<ICFArcAdapter> arcs = new ArrayList<>();

	public void computeGraph(IAst root, IAst start, Object monitor) {
	}

	public List<ICFNodeAdapter> getNodes() {
		return nodes;
	}

	public List<ICFArcAdapter> getArcs() {
		return arcs;
	}
}
