/*
 * Holds a URI string set at construction and returns it unchanged.
 */
package com.ibm.wazi.lsp.hlasm.core.handlers;

class CopyHandler {
	protected String uri;

	public CopyHandler(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return this.uri;
	}
}
