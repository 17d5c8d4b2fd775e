package com.ibm.wazi.lsp.rexx.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentParams;
import com.ibm.wazi.lsp.rexx.core.feature.WorkspaceExecuteCommandHandler;
import com.ibm.wazi.lsp.rexx.core.sync.DocumentCache;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.DidChangeConfigurationParams;
import org.eclipse.lsp4j.DidChangeWatchedFilesParams;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.FileChangeType;
import org.eclipse.lsp4j.FileEvent;
import org.eclipse.lsp4j.jsonrpc.CompletableFutures;
import org.eclipse.lsp4j.services.WorkspaceService;

/**
 * The language server's workspace service implementation.
 * 
 */
public class RexxWorkspaceService implements WorkspaceService {

	// Executes workspace command
	@Override
	public CompletableFuture<Object> executeCommand(ExecuteCommandParams params) {
		// A fresh handler for each request; the command's return value becomes the response
		// result.
		WorkspaceExecuteCommandHandler cmdHandler = new WorkspaceExecuteCommandHandler();
		return CompletableFutures.computeAsync((cancelChecker) -> {
			return cmdHandler.executeCommand(params);
		});
	}

	/**
	 * Receives and handles a did change configuration notification.
	 * 
	 * @param params
	 *                      the notification to receive and handle
	 */
	@Override
	public void didChangeConfiguration(DidChangeConfigurationParams params) {

		// Invalidates the document cache when the zapp configuration has changed
		JsonElement settings = (JsonElement) params.getSettings();
		// Only a bare string setting equal to "didChangeZapp" clears the cache; objects and other
		// strings are ignored.
		if (settings instanceof JsonPrimitive) {
			String val = settings.getAsString();
			if (val.equals("didChangeZapp")) {
				DocumentCache documentCache = DocumentCache.getInstance();
				documentCache.clearCache();
			}
		}
	}

	/**
	 * Receives and handles a did change watched files notification.
	 * 
	 * @param params
	 *                   the notification to receive and handle
	 */
	@Override
	public void didChangeWatchedFiles(DidChangeWatchedFilesParams params) {
		DocumentCache documentCache = DocumentCache.getInstance();
		List<FileEvent> changeList = params.getChanges();
		for (FileEvent event : changeList) {
			if (event.getType() == FileChangeType.Deleted) {
				// A deleted file is dropped from the cache by its own URI.
				documentCache.remove(event.getUri());
			} else if (event.getType() == FileChangeType.Created) {
				// Removes the existing representation of the file within the cache (if any) if
				// a file gets created in that same path.
				for (String library : documentCache.getRequestedLibraries()) {
					// Replace extension and get only file name
					String documentFileName = event.getUri().replaceFirst("[.][^.]+$", "").replaceAll(String.format(".*%s", "/"), "");
					RequestDocumentParams requestDocParams = new RequestDocumentParams("", documentFileName, library);
					String documentInCacheUri = documentCache.getCachedUri(requestDocParams);
					
					// Only remove if a previous representation exists
					if (documentInCacheUri != null) {
						documentCache.remove(documentInCacheUri);
					}
				}
			} else {
				// Changed events, like any type other than Created and Deleted, are only logged.
				LanguageServerActivator.logError("Invalid didChangedWatchedFiles parameters.");
			}
		}
	}

}
