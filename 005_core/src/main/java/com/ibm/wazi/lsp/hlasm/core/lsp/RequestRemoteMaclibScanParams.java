/*
 * Holds the parent document URI sent to the client when a remote maclib scan is requested for that
 * document.
 */
package com.ibm.wazi.lsp.hlasm.core.lsp;

import org.eclipse.lsp4j.jsonrpc.validation.NonNull;

public class RequestRemoteMaclibScanParams {

	/**
	 * lsp4j's JSON-RPC message validation treats this field as required.
	 */
	@NonNull
	private String parentUri;

	public RequestRemoteMaclibScanParams(@NonNull String parentUri) {
		this.parentUri = parentUri;
	}

	@NonNull
	public String getParentUri() {
		return parentUri;
	}

	public void setParentUri(String parentUri) {
		this.parentUri = parentUri;
	}

}
