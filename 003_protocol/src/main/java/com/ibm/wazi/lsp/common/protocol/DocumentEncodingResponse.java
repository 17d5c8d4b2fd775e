package com.ibm.wazi.lsp.common.protocol;

/**
 * Answer of a document/codepage or document/encoding request: the code page or encoding name of
 * the document, e.g. IBM-1047.
 */
public class DocumentEncodingResponse {
    private String encoding;

    public String getEncoding() {
        return encoding;
    }

}
