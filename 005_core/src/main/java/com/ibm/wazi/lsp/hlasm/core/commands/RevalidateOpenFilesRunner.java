/*
 * For each JSON string argument naming a document URI, snapshots the open document's version and
 * text, marks the URI as syncing, and queues a validation on the shared virtual-thread executor.
 * The queued task clears the syncing flag after validating. The command returns true at once,
 * before any queued validation has finished.
 */
package com.ibm.wazi.lsp.hlasm.core.commands;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.ibm.wazi.lsp.common.core.CommandType;
import com.ibm.wazi.lsp.common.core.sync.StatusProvider;
import com.ibm.wazi.lsp.hlasm.core.HLASMCommand;
import com.ibm.wazi.lsp.hlasm.core.HLASMLanguageServer;
import com.ibm.wazi.lsp.hlasm.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.hlasm.core.handlers.Validator;
import com.ibm.wazi.lsp.hlasm.core.lsp.RequestDocumentCache;

import java.util.List;

import org.eclipse.jface.text.Document;

public class RevalidateOpenFilesRunner extends HLASMCommand {
	
	@Override
	public String getCommandId() {
		return "hlasm.revalidate"; //$NON-NLS-1$
	}

	public String getCommandTitle() {
		return "HLASM Revalidate Open Files"; //$NON-NLS-1$
	}

	@Override
	public CommandType getType() {
		return CommandType.CODEACTION;
	}

	@Override
	public Boolean execCommand(List<Object> args) {
		RequestDocumentCache rdc = RequestDocumentCache.getInstance();
		// Arguments that are not JSON primitives are skipped without error.
		for (Object arg : args) {
			if (arg instanceof JsonPrimitive) {
	        	JsonElement obj = (JsonElement) arg;
		        String uri = obj.getAsString();
				DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
				// The version and the text are both captured now, before the task runs.
				int version = dh.getVersion(uri);
	        	Document doc = dh.getDocument(uri);
	        	// A URI is skipped when no open document exists for it or when the request
	        	// document cache already holds an entry for it. In that case no sync status is
	        	// set.
	        	if (doc != null && rdc.getFromURI(uri) == null) {
	        		// Set in-progress sync status
	                StatusProvider.setIsSyncing(uri, true);
	                String text = doc.get();
	                
	     			// The lambda validates the captured text and version, so edits made after this
	     			// point do not affect this run.
	     			Runnable validate = () -> {
	    				Validator.getInstance().validate(text, uri, uri, version);
	    				
	    				// Clear in-progress sync status
	    				StatusProvider.setIsSyncing(uri, false);
	    			};
					HLASMLanguageServer.VIRTUAL_THREAD_EXECUTOR.execute(validate);
	        	}
			}
		}
		return true;
	}
}
