/*
 * Stand-in for a node of a PL/I control flow graph: its label, its kind and the AST node it stands
 * for (the field target).
 */
package com.ibm.systemz.pl1.analysis.core.controlflow;

import com.ibm.systemz.common.analysis.core.ICFNodeAdapter;

public class CFNode implements ICFNodeAdapter {

	private final String targetString;
	private final NodeType type;
	private final Object target;

	public CFNode(String targetString, NodeType type, Object target) {
		this.targetString = targetString;
		this.type = type;
		this.target = target;
	}

	@Override
	public String getTargetString() {
		return targetString;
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
		return type;
	}
}
