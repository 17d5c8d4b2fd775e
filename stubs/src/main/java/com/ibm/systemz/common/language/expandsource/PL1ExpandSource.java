/*
 * Plain stand-in for the expansion of the includes of a PL/I source within its right margin: it
 * expands no include, so the source comes back as given.
 */
package com.ibm.systemz.common.language.expandsource;

public class PL1ExpandSource {

	private final String source;

	public PL1ExpandSource(String source, int rightMargin) {
		this.source = source;
	}

	public String expandSource() {
		return source;
	}
}
