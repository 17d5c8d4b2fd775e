package com.ibm.wazi.lsp.pli.core.lsp;

/**
 * Receives callbacks from RequestDocumentCache when the text of a cached document it listens for
 * changes.
 */
public interface ICacheUpdateListener {

    /**
     * Notifies the listener that a document has been updated in the cache.
     *
     * @param uri                   The URI of the document that has been updated.
     * @param initializationOptions The initialization options (PL1InitializationOptions) for the update.
     */
    void documentUpdated(String uri, PL1InitializationOptions initializationOptions);
}
