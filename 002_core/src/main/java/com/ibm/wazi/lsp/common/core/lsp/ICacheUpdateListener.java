package com.ibm.wazi.lsp.common.core.lsp;

/**
 * Listener for Cache updates
 */
public interface ICacheUpdateListener {
    
    /**
     * Notify the listener that a document was updated
     * 
     * @param docUri updated document URI
     * @param initializationOptions initialization options associated with the updated document
     */
    public void documentUpdated(String docUri, ExtendedInitializationOptions initializationOptions);
}
