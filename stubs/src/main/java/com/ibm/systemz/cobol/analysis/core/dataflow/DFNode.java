/*
 * Plain stand-in for a node of a data flow graph; the stand-in analysis makes none.
 */
package com.ibm.systemz.cobol.analysis.core.dataflow;

import com.ibm.systemz.common.analysis.core.ICFNodeAdapter;

public abstract class DFNode implements ICFNodeAdapter {

	public abstract Object getType();
}
