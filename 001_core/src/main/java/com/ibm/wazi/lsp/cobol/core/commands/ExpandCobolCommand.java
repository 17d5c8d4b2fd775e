/*
 * Expands the COBOL source of an open document and returns the expanded text as a string. The
 * first argument is the document URI; the optional second one is a boolean flag, possibly quoted,
 * that selects procedure-only expansion. The expansion uses the right margin recorded for that
 * URI.
 */
package com.ibm.wazi.lsp.cobol.core.commands;

import com.ibm.systemz.common.language.expandsource.CobolExpandSource;
import com.ibm.wazi.lsp.cobol.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.common.core.Utils;

import java.util.List;

import org.eclipse.jface.text.Document;

/**
 * The command handles expand COBOL. It returns String result, the expanded
 * source.
 * 
 * See {@link CobolExpandSource}.
 */
public class ExpandCobolCommand extends CobolCommand {

	@Override
	public String getCommandId() {
		return "cobol.expand.source";
	}

	@Override
	public String getCommandTitle() {
		return "expand source";
	}

	@Override
	public String execCommand(List<Object> args) {
		String uri = getUri(args.get(0).toString());
		DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
		// An unknown URI yields null rather than an error.
		if (dh.getDocument(uri)== null) {
			return null;
		}

		boolean procedureOnly = false;
		if (args.size() >= 2) {
			procedureOnly = Boolean.parseBoolean(Utils.stripQuotes(args.get(1).toString()));
		}
		Document doc = dh.getDocument(uri);
		int rightMargin = dh.getRightMargin(uri);
		if (doc != null) {
			CobolExpandSource ces = new CobolExpandSource(doc.get(), procedureOnly, rightMargin);
			return ces.expandSource();
		}
		return null;
	}

}
