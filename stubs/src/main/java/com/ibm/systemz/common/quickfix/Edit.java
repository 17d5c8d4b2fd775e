/*
 * Stand-in for one text edit of a quick fix: replace length characters at offset by the new text.
 */
package com.ibm.systemz.common.quickfix;

public class Edit {

	private final int offset;
	private final int length;
	private final String newText;

	public Edit(int offset, int length, String newText) {
		this.offset = offset;
		this.length = length;
		this.newText = newText;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public String getNewText() {
		return newText;
	}
}
