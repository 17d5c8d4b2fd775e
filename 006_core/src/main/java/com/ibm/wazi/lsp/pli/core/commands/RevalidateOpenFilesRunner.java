package com.ibm.wazi.lsp.pli.core.commands;

import com.ibm.wazi.lsp.pli.core.PLILanguageServer;
import com.ibm.wazi.lsp.pli.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.pli.core.handlers.Validator;
import com.ibm.wazi.lsp.pli.core.lsp.RequestDocumentCache;

import java.util.List;

import org.eclipse.jface.text.Document;

/**
 * Server side implementation of the 'pl1.revalidate' command.
 * This command revalidates the open files passed as arguments.
 */
public class RevalidateOpenFilesRunner extends PliCommand {

	@Override
	public String getCommandId() {
		return "pl1.revalidate";
	}

	@Override
	public String getCommandTitle() {
		return "PLI Revalidate Open Files";
	}

	@Override
	public Boolean execCommand(List<Object> args) {
		RequestDocumentCache rdc = RequestDocumentCache.getInstance();
		for (Object arg : args) {
			// URIs are only unquoted here, not passed through getUri, so the lookup uses each
			// argument as sent apart from the quotes.
			String uri = arg.toString();
			if (uri.startsWith("\"") && uri.endsWith("\"")) {
				uri = uri.substring(1, uri.length() - 1); // Remove quotes
			}
			DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
			Document doc = dh.getDocument(uri);
			// Unknown URIs are skipped silently, and the command returns true whatever was
			// validated.
			if (doc != null) {
				if (rdc.getDocument(uri) == null) { // Skip documents held in the request document cache
					// Validation uses the handler's current version of the document.
					int version = DocumentsHandler.getDocumentsHandler().getVersion(uri);
					Validator.getInstance().validate(doc.get(), uri, PLILanguageServer.getInstance().getInitOptions(), version);
				}
			}
		}
		return true;
	}

}
