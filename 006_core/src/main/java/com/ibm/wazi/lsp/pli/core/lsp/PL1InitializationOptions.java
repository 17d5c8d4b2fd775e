package com.ibm.wazi.lsp.pli.core.lsp;

import com.ibm.wazi.lsp.common.core.lsp.ExtendedInitializationOptions;

/**
 * Adds the CICS supported resource names to the shared initialization options.
 */
public class PL1InitializationOptions extends ExtendedInitializationOptions {
    private String[] cicsSupportedResources;

    /**
     * Defines the default name of the SQL library
     *
     * @return the default names
     */
    public static String[] getDefaultIncludeFiles() {
        // Both the cache and the include provider compare uppercased include names against this
        // list, and never request a matching name from the client.
        return ExtendedInitializationOptions.getDefaultSQLNames();
    }

    @Override
    public String[] getLanguageIncludeFileExtentions() {
        // A new array is built on every call, so callers may modify the result.
        return new String[] { ".inc", ".plinc", ".include" }; //// $NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Retrieves the list of CICS supported resource names as specified during
     * initialization.
     *
     * @return an array of CICS resource names
     */
    public String[] getCICSSupportedResources() {
        // Null until set; the setter stores the caller's array as given.
        return cicsSupportedResources;
    }

    /**
     * Sets the list of CICS supported resource names.
     *
     * @param cicsSupportedResources
     *            an array of CICS resource names
     */
    public void setCICSSupportedResources(String[] cicsSupportedResources) {
        this.cicsSupportedResources = cicsSupportedResources;
    }
}
