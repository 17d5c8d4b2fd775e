/*
 * Plain stand-in for an arc of a data flow graph (DFStructureArc); the stand-in analysis makes none.
 */
package com.ibm.systemz.cobol.analysis.core.dataflow;

import com.ibm.systemz.common.analysis.core.ICFArcAdapter;
import com.ibm.systemz.common.analysis.core.ICFNodeAdapter;

import java.util.List;

public abstract class DFStructureArc implements ICFArcAdapter {

	public abstract String getTooltip();
}
