/*
 * Plain stand-in for a data item found by the data item analysis. The stand-in analysis finds
 * none; an item has no name, node or children and no clause is set.
 */
package com.ibm.ztest.cobol.analysis.core.model;

import java.util.List;

public class DataItem {

	public String getUniqueId() {
		return null;
	}

	public String getName() {
		return null;
	}

	public int getLevelNumber() {
		return 0;
	}

	public Object getNode() {
		return null;
	}

	public List<DataItem> getChildren() {
		return List.of();
	}

	public DataItem getRedefines() {
		return null;
	}

	public String getValueString() {
		return null;
	}

	public String getOccursDependingOnName() {
		return null;
	}

	public boolean isSynchronized() {
		return false;
	}

	public boolean isSynchronizedLeft() {
		return false;
	}

	public boolean isSynchronizedRight() {
		return false;
	}

	public boolean isJustified() {
		return false;
	}

	public boolean isBlankWhenZero() {
		return false;
	}

	public boolean isGroupUsage() {
		return false;
	}

	public boolean isExternal() {
		return false;
	}
}
