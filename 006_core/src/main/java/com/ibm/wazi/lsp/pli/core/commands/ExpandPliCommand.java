/*
 * Expands a PL/I document in two stages. The text is first expanded against the document's right
 * margin, and then macro-expanded with the configured compiler options and the requested encoding.
 * When the macro stage yields no source, the first-stage text is returned in its place.
 */
package com.ibm.wazi.lsp.pli.core.commands;

import com.ibm.systemz.common.language.expandsource.ExpansionResult;
import com.ibm.systemz.common.language.expandsource.PL1ExpandSource;
import com.ibm.systemz.common.language.expandsource.PliExpandMacros;
import com.ibm.wazi.lsp.pli.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.pli.core.handlers.Validator;

import java.util.List;
import java.util.Objects;

import org.eclipse.jface.text.Document;

public class ExpandPliCommand extends PliCommand {

	@Override
	public Object execCommand(List<Object> args) {
		String uri = getUri(args.get(0).toString());
		// The encoding is the optional second argument: it defaults to UTF8, and any value other
		// than UTF8 or ASCII throws IllegalArgumentException.
		String encoding = getEncoding(args, 1);
		DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
		if (dh.getDocument(uri) == null) { 
			return null; 
		}
		Document doc = dh.getDocument(uri);
		int rightMargin = dh.getRightMargin(uri);

		if (doc != null) {
			PL1ExpandSource pes = new PL1ExpandSource(doc.get(), rightMargin);
			String expanded = pes.expandSource();
			// Null compiler options become an empty string, so the macro expander always receives
			// text.
			String compilerOptions = Objects.toString(Validator.getInstance().getPl1CompilerOptions(), "");
			ExpansionResult result = 
				PliExpandMacros.expandWithResult(expanded, compilerOptions, encoding);
			return PliExpansionResponse.fromExpansionResultWithFallback(result, expanded);
		}
		return null;
	}

	@Override
	public String getCommandId() {
		return "pl1.expand.source";
	}

	@Override
	public String getCommandTitle() {
		return "expand source";
	}
	
}
