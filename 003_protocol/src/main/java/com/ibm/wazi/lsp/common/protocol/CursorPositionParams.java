package com.ibm.wazi.lsp.common.protocol;

/**
 * Result of the cursor position commands: the length of the source up to the cursor, counted in
 * bytes of the document's code page.
 */
public class CursorPositionParams {
    private final int sourceLength;

    public CursorPositionParams(int sourceLength) {
        this.sourceLength = sourceLength;
    }

    public int getSourceLength() {
        return sourceLength;
    }

}
