/*
 * Declares the custom JSON-RPC requests that the server sends to the client, on top of
 * ZLanguageClient. The server calls them through the lsp4j remote proxy that
 * HLASMLanguageServerApplication creates.
 */
package com.ibm.wazi.lsp.hlasm.core;

import com.ibm.wazi.lsp.common.protocol.ZLanguageClient;
import com.ibm.wazi.lsp.hlasm.core.lsp.RemoteMaclibScanResponse;
import com.ibm.wazi.lsp.hlasm.core.lsp.RequestRemoteMaclibScanParams;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

/**
 * Remote procedure calls the language server can send to the client.
 */
public interface HLASMLanguageClient extends ZLanguageClient {

	/**
	 * The annotation strings are the method names the client must handle. These Java bodies only
	 * throw if they are ever run directly.
	 */
	@JsonRequest("maclibs/request")
	default CompletableFuture<Object> requestMaclibs(String data) {
		throw new UnsupportedOperationException();
	}

	@JsonRequest("remoteMaclibScan/request")
	default CompletableFuture<RemoteMaclibScanResponse> requestRemoteMaclibScan(RequestRemoteMaclibScanParams data) {
		throw new UnsupportedOperationException();
	}
}
