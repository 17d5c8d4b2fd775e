package com.ibm.wazi.lsp.hlasm.core.handlers;

import com.ibm.wazi.lsp.hlasm.core.HLASMLanguageServerPlugin;
import com.ibm.wazi.lsp.hlasm.core.lsp.RequestDocumentCache;

import java.util.List;

import org.eclipse.lsp4j.DidChangeWatchedFilesParams;
import org.eclipse.lsp4j.FileChangeType;
import org.eclipse.lsp4j.FileEvent;
import org.eclipse.lsp4j.TextDocumentItem;

/**
 * Handles events pertaining to changes in the workspace (files created,
 * changed, deleted, etc.)
 * 
 */
public class WatchedFilesHandler {

    /**
     * Callback called when changes are made to the workspace. == if a watched file
     * is modified, created, or deleted, this is called.
     * 
     * @param params DidChangeWatchedFilesParams with FileChangedType and file path
     *                (file is copybook)
     */
    public void updateCache(DidChangeWatchedFilesParams params) {
        RequestDocumentCache rdc = RequestDocumentCache.getInstance();
        List<FileEvent> changeList = params.getChanges();

        for (FileEvent event : changeList) {
            if (event.getType() == FileChangeType.Deleted) {
                // A deleted file is removed from the cache by its uri.
                rdc.removeDocument(event.getUri());
                continue;
            } else if (event.getType() == FileChangeType.Created) {
                String name = event.getUri()
                        .replaceFirst("[.][^.]+$", "")
                        .replaceAll(String.format(".*%s", "/"), "");
                TextDocumentItem inCache = rdc.get(name);
                // A cached document with that name but a different uri is evicted. One with the
                // same uri stays.
                if (inCache != null && !inCache.getUri().equals(event.getUri())) {
                    rdc.removeDocument(inCache.getUri());
                }
            } else {
                // Changed events land here as well and are only logged.
                HLASMLanguageServerPlugin.logError("Invalid didChangedWatchedFiles parameters.");
            }
        }
    }

}
