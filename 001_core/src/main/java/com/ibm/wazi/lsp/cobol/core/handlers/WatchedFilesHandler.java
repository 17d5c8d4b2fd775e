/*
 * Keeps the copybook document cache in step with file events from the client: a deleted file is
 * dropped by its URI, and a created file evicts every cached document with the same base name in
 * each requested library.
 */
package com.ibm.wazi.lsp.cobol.core.handlers;

import com.ibm.wazi.lsp.cobol.core.lsp.COBOLInitializationOptions;
import com.ibm.wazi.lsp.cobol.core.lsp.RequestDocumentCache;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;

import java.util.List;

import org.eclipse.lsp4j.DidChangeWatchedFilesParams;
import org.eclipse.lsp4j.FileChangeType;
import org.eclipse.lsp4j.FileEvent;
import org.eclipse.lsp4j.TextDocumentItem;

public class WatchedFilesHandler {
  public void updateCache(
      DidChangeWatchedFilesParams params, COBOLInitializationOptions options) {
    RequestDocumentCache rdc = RequestDocumentCache.getInstance();
    List<FileEvent> changeList = params.getChanges();
    for (FileEvent event : changeList) {
      if (event.getType() == FileChangeType.Deleted)
        rdc.removeDocument(event.getUri(), options);
      else if (event.getType() == FileChangeType.Created) {
        // file name without path and extension
        String name =
                event.getUri()
                        .replaceFirst("[.][^.]+$", "")
                        .replaceAll(String.format(".*%s", "/"), "");
        // A newly created file can stand in for a copybook already cached from any library, so
        // each match is evicted.
        for (String library : rdc.getRequestedLibraries()) {
          TextDocumentItem inCache = rdc.getDocument(name, library);
          if (inCache != null) rdc.removeDocument(inCache.getUri(), options);
        }
      } else LanguageServerPlugin.logError("Invalid didChangedWatchedFiles parameters.");
    }
  }
}
