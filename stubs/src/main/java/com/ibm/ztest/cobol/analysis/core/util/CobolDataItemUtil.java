/*
 * Plain stand-in for the data item utilities: the kinds of usage and of item. The stand-in
 * analysis classifies no item, so the kinds have no values.
 */
package com.ibm.ztest.cobol.analysis.core.util;

public final class CobolDataItemUtil {

	private CobolDataItemUtil() {
	}

	public enum UsageType {
	}

	public enum ItemType {
	}
}
