package com.ibm.wazi.lsp.common.protocol;

import java.util.concurrent.CancellationException;

import org.eclipse.lsp4j.jsonrpc.CancelChecker;

/**
 * Simple {@link CancelChecker} for document/codepage and document/encoding requests, like
 * {@link RequestDocumentCancelChecker}: it cancels once the timeout has passed without a response.
 */
public class DocumentEncodingCancelChecker implements CancelChecker {

    private final long end;

    private DocumentEncodingResponse response;

    public DocumentEncodingCancelChecker() {
        this(30_000);
    }

    /**
     * @param timeoutInMillis -- timeout value in milliseconds
     */
    public DocumentEncodingCancelChecker(final long timeoutInMillis) {
        this.end = System.currentTimeMillis() + timeoutInMillis;
    }

    public void setResponse(DocumentEncodingResponse response) {
        this.response = response;
    }

    @Override
    public void checkCanceled() {
        if (response == null && this.end < System.currentTimeMillis()) {
            throw new CancellationException();
        }
    }

}
