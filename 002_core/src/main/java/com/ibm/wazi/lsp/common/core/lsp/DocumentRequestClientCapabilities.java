/*
 * Holds one client flag for document requests; passing null to the setter throws
 * NullPointerException when it is unboxed into the primitive field.
 */
package com.ibm.wazi.lsp.common.core.lsp;

public class DocumentRequestClientCapabilities {

    private boolean documentRequestProvider;

    public Boolean getDocumentRequest() {
        return documentRequestProvider;
    }

    public void setDocumentRequest(Boolean documentRequestProvider) {
        this.documentRequestProvider = documentRequestProvider;
    }
}
