/*
 * Carries the PL/I initialize request parameters. It narrows the inherited initialization options
 * to PL1InitializationOptions and adds that field to the parent's equality and hashing.
 */
package com.ibm.wazi.lsp.pli.core.lsp;

import com.ibm.wazi.lsp.common.core.lsp.ExtendedInitializeParams;
import com.ibm.wazi.lsp.common.core.lsp.InitializationOptions;

public class PL1InitializeParams extends ExtendedInitializeParams {

    private PL1InitializationOptions initializationOptions;

    public PL1InitializationOptions getInitializationOptions() {
        return initializationOptions;
    }

    public void setInitializationOptions(InitializationOptions initializationOptions) {
        // Any InitializationOptions that is not a PL1InitializationOptions fails here with a
        // ClassCastException, while null is stored as is.
        this.initializationOptions = (PL1InitializationOptions) initializationOptions;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj))
            return false;
        // The cast relies on super.equals having already returned false for objects of another
        // class.
        PL1InitializeParams other = (PL1InitializeParams) obj;
        if (initializationOptions == null) {
            if (other.initializationOptions != null)
                return false;
        } else if (!initializationOptions.equals(other.initializationOptions))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Null options add 0, which keeps the hash consistent with equals treating two null option
        // fields as equal.
        result = prime * result + ((initializationOptions == null) ? 0 : initializationOptions.hashCode());
        return result;
    }

}
