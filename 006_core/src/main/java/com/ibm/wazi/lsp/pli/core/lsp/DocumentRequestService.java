/*
 * Declares a JSON-RPC request named "document/request" that takes RequestDocumentParams and
 * returns a future completed with a RequestDocumentResponse.
 */
package com.ibm.wazi.lsp.pli.core.lsp;

import com.ibm.wazi.lsp.common.protocol.RequestDocumentParams;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentResponse;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

public interface DocumentRequestService {
    @JsonRequest("document/request")
    CompletableFuture<RequestDocumentResponse> requestDocument(RequestDocumentParams params);
}
