/*
 * Stand-in for a node of a control (or data) flow graph built by the analysis engine: the target
 * (paragraph, procedure, data item) that it stands for.
 */
package com.ibm.systemz.common.analysis.core;

public interface ICFNodeAdapter {

	String getTargetString();

	/** The key of the node's AST element in the analysis. */
	String getKey();

	String getTooltip();
}
