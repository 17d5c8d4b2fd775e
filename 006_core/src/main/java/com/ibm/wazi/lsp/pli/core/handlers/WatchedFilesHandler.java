/*
 * Keeps the include-member cache in step with file events from the client. A deleted file is
 * evicted by its uri. A created file evicts any cached member with the same base name in every
 * requested library, so the next include scan requests it again. Any other event type is logged as
 * an error and skipped.
 */
package com.ibm.wazi.lsp.pli.core.handlers;

import com.ibm.wazi.lsp.pli.core.PLILanguageServerPlugin;
import com.ibm.wazi.lsp.pli.core.lsp.PL1InitializationOptions;
import com.ibm.wazi.lsp.pli.core.lsp.RequestDocumentCache;

import java.util.List;

import org.eclipse.lsp4j.DidChangeWatchedFilesParams;
import org.eclipse.lsp4j.FileChangeType;
import org.eclipse.lsp4j.FileEvent;
import org.eclipse.lsp4j.TextDocumentItem;

public class WatchedFilesHandler
{
  public void updateCache(DidChangeWatchedFilesParams params, PL1InitializationOptions options)
  {
    List<FileEvent> changeList = params.getChanges();

    RequestDocumentCache rdc = RequestDocumentCache.getInstance();

    for(FileEvent event : changeList)
    {
      if(event.getType() == FileChangeType.Deleted)
      {
        rdc.removeDocument(event.getUri(), options);
      }
      else if(event.getType() == FileChangeType.Created)
      {
        String name = event.getUri().replaceFirst("[.][^.]+$", "").replaceAll(String.format(".*%s", "/"), "");
        for(String library : rdc.getRequestedLibraries())
        {
          TextDocumentItem inCache = rdc.getDocument(name, library);

          if(inCache != null)
          {
            rdc.removeDocument(inCache.getUri(), options);
          }
        }
      }
      //FileChangeType.Changed should not arrive from client.
      else
      {
        PLILanguageServerPlugin.logError("Invalid didChangedWatchedFiles parameters.");
      }
    }
  }
}
