/*
 * Runs only the macro expansion on the document text as stored, without the right-margin source
 * expansion, and returns the wrapped result; an unknown URI gives null.
 */
package com.ibm.wazi.lsp.pli.core.commands;

import com.ibm.systemz.common.language.expandsource.ExpansionResult;
import com.ibm.systemz.common.language.expandsource.PliExpandMacros;
import com.ibm.wazi.lsp.pli.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.pli.core.handlers.Validator;

import java.util.List;
import java.util.Objects;

import org.eclipse.jface.text.Document;

public class ExpandPliMacroCommand extends PliCommand {

	@Override
	public Object execCommand(List<Object> args) {
		// A missing first argument throws IndexOutOfBoundsException, and the encoding taken from
		// the second argument defaults to UTF8.
		String fileUri = getUri(args.get(0).toString());
		String encoding = getEncoding(args, 1);
		DocumentsHandler documentsHandler = DocumentsHandler.getDocumentsHandler();

		if (documentsHandler.getDocument(fileUri) == null) { 
			return null; 
		}

		Document doc = documentsHandler.getDocument(fileUri);
		if (doc == null) {
			return null;
		}

		// Expand the macros into an ExpansionResult
		String compilerOptions = Objects.toString(Validator.getInstance().getPl1CompilerOptions(), "");
		// No fallback source applies here. A null result becomes a response with no source, exit
		// code -1 and the abnormal termination flag set.
		ExpansionResult result = PliExpandMacros.expandWithResult(doc.get(), compilerOptions, encoding);

		return PliExpansionResponse.fromExpansionResult(result);
	}

	@Override
	public String getCommandId() {
		return "pli.expand.macros";
	}

	@Override
	public String getCommandTitle() {
		return "expand macros";
	}
	
}
