/*
 * Plain stand-in for an arc of a data flow graph (DFArc); the stand-in analysis makes none.
 */
package com.ibm.systemz.cobol.analysis.core.dataflow;

import com.ibm.systemz.common.analysis.core.ICFArcAdapter;
import com.ibm.systemz.common.analysis.core.ICFNodeAdapter;

import java.util.List;

public abstract class DFArc implements ICFArcAdapter {

	public abstract String getTooltip();

	public abstract List<String> getStmtIds();}
