package com.ibm.wazi.lsp.common.link;

/**
 * Thrown when an include would close a cycle in the {@link RequestDocumentGraph}.
 */
public class GraphCycleException extends Exception {

	private static final long serialVersionUID = 1L;

	public GraphCycleException(String message) {
		super(message);
	}
}
