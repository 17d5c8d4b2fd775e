/*
 * Stand-in for a node of a PL/I control flow graph: its label, its kind and the AST node it stands
 * for (the field target, which the server reads by reflection). The stand-in analysis makes no
 * nodes, so nothing creates one; label, kind and target are null.
 */
package com.ibm.systemz.pl1.analysis.core.controlflow;

import com.ibm.systemz.common.analysis.core.ICFNodeAdapter;

public class CFNode implements ICFNodeAdapter {

	private Object target;

	@Override
	public String getTargetString() {
		return null;
	}

	/**
	 * PL/I nodes are not keyed to an analysis element.
	 */
	@Override
	public String getKey() {
		return null;
	}

	@Override
	public String getTooltip() {
		return null;
	}

	public NodeType getType() {
		return null;
	}
}
