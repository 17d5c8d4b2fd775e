/*
 * Stand-in for one text edit of a quick fix: replace length characters at offset by the new text.
 * No quick-fix generator is registered, so nothing creates one and the getters give 0 or null.
 */
package com.ibm.systemz.common.quickfix;

public class Edit {

	public int getOffset() {
		return 0;
	}

	public int getLength() {
		return 0;
	}

	public String getNewText() {
		return null;
	}
}
