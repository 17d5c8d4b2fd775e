package com.ibm.wazi.lsp.common.protocol;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.services.LanguageClient;

public interface ZLanguageClient extends LanguageClient {

    /**
     * A local implementation that does not override this throws UnsupportedOperationException.
     */
    @JsonRequest(value = "document/request")
    default CompletableFuture<RequestDocumentResponse> requestDocument(RequestDocumentParams params) {
        throw new UnsupportedOperationException();
    }

}
