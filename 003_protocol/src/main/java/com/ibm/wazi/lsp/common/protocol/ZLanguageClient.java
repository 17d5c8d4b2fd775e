package com.ibm.wazi.lsp.common.protocol;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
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

    /**
     * Asks for the code page of a document. A local implementation that does not override this
     * throws UnsupportedOperationException.
     */
    @JsonRequest(value = "document/codepage")
    default CompletableFuture<DocumentEncodingResponse> requestDocumentCodepage(DocumentEncodingParams params) {
        throw new UnsupportedOperationException();
    }

    /**
     * Asks for the encoding of a document. A local implementation that does not override this
     * throws UnsupportedOperationException.
     */
    @JsonRequest(value = "document/encoding")
    default CompletableFuture<DocumentEncodingResponse> requestDocumentEncoding(DocumentEncodingParams params) {
        throw new UnsupportedOperationException();
    }

    /**
     * Tells the client the shift-out/shift-in positions of a document; ignored by a local
     * implementation that does not override it.
     */
    @JsonNotification(value = "sosi/positions")
    default void sendSosiPositions(SosiPositionParams params) {
    }

    /**
     * Tells the client how many includes of a document are being requested; ignored by a local
     * implementation that does not override it.
     */
    @JsonNotification(value = "includes/count")
    default void sendIncludeCount(IncludeCountParams params) {
    }

}
