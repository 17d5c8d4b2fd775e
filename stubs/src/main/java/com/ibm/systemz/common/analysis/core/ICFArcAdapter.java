/*
 * Stand-in for an arc of a control (or data) flow graph built by the analysis engine: its source
 * and target nodes, the kind of call site (bit flags) and the line of the statement.
 */
package com.ibm.systemz.common.analysis.core;

public interface ICFArcAdapter {

	ICFNodeAdapter getSource();

	ICFNodeAdapter getTarget();

	int getCallSiteType();

	int getLineNumber();
}
