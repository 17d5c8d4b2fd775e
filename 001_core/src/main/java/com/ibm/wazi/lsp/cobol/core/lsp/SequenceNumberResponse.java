package com.ibm.wazi.lsp.cobol.core.lsp;

import org.eclipse.lsp4j.Range;

/**
 * Reply of the renumbering and unnumbering commands: the document, the range it replaces (the
 * whole document) and its new text.
 */
public class SequenceNumberResponse {

    private String uri;
    private Range range;
    private String newDocument;

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setRange(Range range) {
        this.range = range;
    }

    public String getNewDocument() {
        return newDocument;
    }

    public void setNewDocument(String newDocument) {
        this.newDocument = newDocument;
    }
}
