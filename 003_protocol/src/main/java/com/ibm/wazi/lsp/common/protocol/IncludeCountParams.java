package com.ibm.wazi.lsp.common.protocol;

import org.eclipse.lsp4j.jsonrpc.validation.NonNull;

/**
 * Parameters of the includes/count notification: how many includes (copybooks, members) of a
 * document are being requested from the client.
 */
public class IncludeCountParams {
    @NonNull
    private final String uri;
    private final int count;

    public IncludeCountParams(@NonNull String uri, int count) {
        this.uri = uri;
        this.count = count;
    }

    @NonNull
    public String getUri() {
        return uri;
    }

    public int getCount() {
        return count;
    }

}
