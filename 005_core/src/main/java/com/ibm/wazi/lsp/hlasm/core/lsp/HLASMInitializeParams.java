package com.ibm.wazi.lsp.hlasm.core.lsp;

import org.eclipse.lsp4j.ClientInfo;

/**
 * The initialize request's params as the HLASM server reads them, with typed options and client
 * capabilities. It holds its own fields rather than extending lsp4j InitializeParams, whose
 * same-named fields Gson would reject as duplicates; JSON fields not declared here are ignored.
 */
public class HLASMInitializeParams {

	private Integer processId;
	private String rootUri;
	private ClientInfo clientInfo;
	private HLASMClientCapabilities capabilities;
	private HLASMInitializationOptions initializationOptions;

	public Integer getProcessId() {
		return processId;
	}

	public String getRootUri() {
		return rootUri;
	}

	public ClientInfo getClientInfo() {
		return clientInfo;
	}

	public HLASMClientCapabilities getCapabilities() {
		return capabilities;
	}

	public HLASMInitializationOptions getInitializationOptions() {
		return initializationOptions;
	}
}
