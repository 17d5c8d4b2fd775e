/*
 * Re-runs validation on the open COBOL documents whose URIs are given as arguments, and always
 * returns true.
 */
package com.ibm.wazi.lsp.cobol.core.commands;

import com.ibm.wazi.lsp.cobol.core.CobolLanguageServer;
import com.ibm.wazi.lsp.cobol.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.cobol.core.handlers.Validator;
import com.ibm.wazi.lsp.cobol.core.lsp.RequestDocumentCache;

import java.util.List;

import org.eclipse.jface.text.Document;

/**
 * 
 * Command to re-run validation on open files when configuration changes.
 *
 */
public class RevalidateOpenFilesRunner extends CobolCommand {

	@Override
	public String getCommandId() {
		return "cobol.revalidate";
	}

	@Override
	public String getCommandTitle() {
		return "COBOL Revalidate Open Files";
	}

	@Override
	public Boolean execCommand(List<Object> args) {
		final RequestDocumentCache rdc = RequestDocumentCache.getInstance();
		for (Object arg : args) {
			String uri = arg.toString();
			// Surrounding double quotes are removed only when both the leading and the trailing
			// quote are present.
			if (uri.startsWith("\"") && uri.endsWith("\"")) {
				uri = uri.substring(1, uri.length() - 1);
			}
			DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
			Document doc = dh.getDocument(uri);
			// Only documents open in DocumentsHandler and absent from RequestDocumentCache are
			// validated. Validation uses the current text, the server's init options and the
			// stored version.
			if (doc != null && rdc.getDocument(uri)== null) {
				int version = DocumentsHandler.getDocumentsHandler().getVersion(uri);
				Validator.getInstance().validate(doc.get(), uri, CobolLanguageServer.getInstance().getInitOptions(),  version,false);
			}
		}
		return true;
	}
}
