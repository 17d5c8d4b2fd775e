package com.ibm.wazi.lsp.common.protocol;

import org.eclipse.lsp4j.jsonrpc.validation.NonNull;

/**
 * Parameters of a document/codepage or document/encoding request: the document asked about.
 */
public class DocumentEncodingParams {
    @NonNull
    private final String uri;

    public DocumentEncodingParams(@NonNull String uri) {
        this.uri = uri;
    }

    @NonNull
    public String getUri() {
        return uri;
    }

}
