/*
 * Declares a JSON-RPC request named "document/request" through lsp4j, taking RequestDocumentParams
 * and answering asynchronously with a future of RequestDocumentResponse.
 */
package com.ibm.wazi.lsp.cobol.core.lsp;

import com.ibm.wazi.lsp.common.protocol.RequestDocumentParams;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentResponse;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

public interface DocumentRequestService {

	@JsonRequest("document/request")
	CompletableFuture<RequestDocumentResponse> requestDocument(RequestDocumentParams params);
}
