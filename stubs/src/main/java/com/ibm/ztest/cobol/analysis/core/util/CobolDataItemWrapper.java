/*
 * Plain stand-in for the view of a data item with its derived attributes. It passes on what the
 * item knows (id, name, level, node, children, REDEFINES) and derives nothing: no picture, length,
 * usage, sign or OCCURS.
 */
package com.ibm.ztest.cobol.analysis.core.util;

import com.ibm.ztest.cobol.analysis.core.model.DataItem;

import java.util.List;

public class CobolDataItemWrapper {

	private final DataItem item;

	public CobolDataItemWrapper(DataItem item) {
		this.item = item;
	}

	public DataItem getDataItemForRead() {
		return item;
	}

	public String uniqueId() {
		return item.getUniqueId();
	}

	public String getCaseSensitiveName() {
		return item.getName();
	}

	public int getLevelNumber() {
		return item.getLevelNumber();
	}

	public Object getNode() {
		return item.getNode();
	}

	public List<DataItem> getChildren() {
		return item.getChildren();
	}

	public boolean hasRedefines() {
		return item.getRedefines() != null;
	}

	public DataItem getRedefines() {
		return item.getRedefines();
	}

	public String getRedefinesName() {
		return hasRedefines() ? item.getRedefines().getName() : null;
	}

	public String getPictureString() {
		return null;
	}

	public int getPhysicalLength() {
		return 0;
	}

	public boolean isSlackBytes() {
		return false;
	}

	public CobolDataItemUtil.UsageType getUsageType() {
		return null;
	}

	public CobolDataItemUtil.ItemType getItemType() {
		return null;
	}

	public boolean hasSign() {
		return false;
	}

	public boolean isSignSeparate() {
		return false;
	}

	public String getSignPosition() {
		return null;
	}

	public boolean isOccurs() {
		return false;
	}

	public boolean isOccursDependingOn() {
		return false;
	}

	public int getMaxOccursValue() {
		return 0;
	}

	public DataItem getDependingOnItem() {
		return null;
	}
}
