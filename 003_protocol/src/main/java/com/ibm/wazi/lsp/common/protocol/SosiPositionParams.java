package com.ibm.wazi.lsp.common.protocol;

import java.util.List;

import org.eclipse.lsp4j.jsonrpc.validation.NonNull;

/**
 * Parameters of the sosi/positions notification: the character offsets of the shift-out/shift-in
 * positions of a document in its code page.
 */
public class SosiPositionParams {
    @NonNull
    private final String uri;
    @NonNull
    private final List<Integer> positions;

    public SosiPositionParams(@NonNull String uri, @NonNull List<Integer> positions) {
        this.uri = uri;
        this.positions = positions;
    }

    @NonNull
    public String getUri() {
        return uri;
    }

    @NonNull
    public List<Integer> getPositions() {
        return positions;
    }

}
