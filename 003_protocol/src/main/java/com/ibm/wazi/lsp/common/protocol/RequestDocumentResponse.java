package com.ibm.wazi.lsp.common.protocol;

import org.eclipse.lsp4j.TextDocumentItem;

/**
 * Answer of a document/request: the requested document with its uri, text and version. The text
 * equals {@link RequestDocumentCancelChecker#DOC_REQUEST_CANCEL_MESSAGE} when the client canceled
 * the request; the document is null when it was not found.
 */
public class RequestDocumentResponse {
    private TextDocumentItem textDocument;

    public TextDocumentItem getTextDocument() {
        return textDocument;
    }

}
