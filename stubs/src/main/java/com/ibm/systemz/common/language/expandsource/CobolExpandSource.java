/*
 * Plain stand-in for the expansion of a COBOL source (copybooks and REPLACE resolved in place).
 * It resolves nothing, so the expanded source is the source.
 */
package com.ibm.systemz.common.language.expandsource;

public class CobolExpandSource {

	private final String source;

	public CobolExpandSource(String source, boolean procedureDivisionOnly, int rightMargin) {
		this.source = source;
	}

	public String expandSource() {
		return source;
	}
}
