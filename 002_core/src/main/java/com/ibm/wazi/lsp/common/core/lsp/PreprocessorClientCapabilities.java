/*
 * Holds one client flag for preprocessor support; passing null to the setter throws
 * NullPointerException when it is unboxed into the primitive field.
 */
package com.ibm.wazi.lsp.common.core.lsp;

public class PreprocessorClientCapabilities {

    private boolean preprocessorProvider;

    public Boolean getPreprocessor() {
        return preprocessorProvider;
    }

    public void setPreprocessor(Boolean preprocessorProvider) {
        this.preprocessorProvider = preprocessorProvider;
    }
}
