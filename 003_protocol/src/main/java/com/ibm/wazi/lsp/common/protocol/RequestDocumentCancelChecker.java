package com.ibm.wazi.lsp.common.protocol;

import java.util.concurrent.CancellationException;

import org.eclipse.lsp4j.jsonrpc.CancelChecker;

/**
 * Simple {@link CancelChecker} for {@code document/request}s. It cancels once the
 * timeout has passed or once the response carries the cancel message.
 */
public class RequestDocumentCancelChecker implements CancelChecker {
    /**
     * Used to denote that the {@code document/request} has been canceled.
     */
    public static final String DOC_REQUEST_CANCEL_MESSAGE = "document/request has been canceled";

    private long TIMEOUT;
    private long end;

    private RequestDocumentResponse response;

    /**
     * Checker of the request this one serves, or null.
     */
    private final CancelChecker parent;

    public RequestDocumentCancelChecker() {
        this(30_000);
    }

    /**
     * @param timeoutInMillis -- timeout value in milliseconds
     */
    public RequestDocumentCancelChecker(final long timeoutInMillis) {
        this(timeoutInMillis, null);
    }

    /**
     * @param timeoutInMillis -- timeout value in milliseconds
     * @param parent -- checker of the enclosing request; once it is canceled, so is this one
     */
    public RequestDocumentCancelChecker(final long timeoutInMillis, final CancelChecker parent) {
        TIMEOUT = timeoutInMillis;
        this.parent = parent;
        // The deadline starts here, so time spent before the first check counts; the default
        // gives 30_000 ms after construction, and notifyResponseReceived() moves it on.
        this.end = System.currentTimeMillis() + TIMEOUT;
    }

    /**
     * Optional; while it is null only the timeout can cancel.
     */
    public void setResponse(RequestDocumentResponse response) {
        this.response = response;
    }

    /**
     * A document arrived: the timeout starts again, so a checker shared by a batch of requests
     * cancels only when no document arrives for a whole timeout.
     */
    public void notifyResponseReceived() {
        this.end = System.currentTimeMillis() + TIMEOUT;
    }

    @Override
    public void checkCanceled() {
        if (parent != null) {
            parent.checkCanceled();
        }
        // Timeout is tested first, so an expired checker cancels whatever the response holds.
        if (isTimeoutReached()
                || (response != null
                        && response.getTextDocument() != null
                        && response.getTextDocument().getText().equals(DOC_REQUEST_CANCEL_MESSAGE))) {
            throw new CancellationException();
        }
    }

    private boolean isTimeoutReached() {
        // Strict comparison: at exactly the deadline millisecond it is not yet expired.
        if (this.end < System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

}
