package com.ibm.wazi.lsp.cobol.core.commands;

import com.ibm.wazi.lsp.cobol.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.common.core.commands.DetectEmbeddedLanguagesDelegate;
import com.ibm.wazi.lsp.common.core.lsp.DetectEmbeddedLanguagesResponse;

import java.util.List;

import org.eclipse.jface.text.Document;

/**
 * The command handles embedded language detection in a COBOL document. It
 * returns response Object according to {@link DetectEmbeddedLanguagesResponse}
 * format.
 * 
 * See {@link DetectEmbeddedLanguagesDelegate}.
 */
public class DetectEmbeddedLanguagesCommand extends CobolCommand {

	private final DetectEmbeddedLanguagesDelegate detector = new DetectEmbeddedLanguagesDelegate();

	@Override
	public String getCommandId() {
		return "cobol.detect.embedded";
	}

	@Override
	public String getCommandTitle() {
		return "detect embedded languages";
	}

	@Override
	public DetectEmbeddedLanguagesResponse execCommand(List<Object> args) {

		// When args is null or empty, a null URI is passed to the lookup instead of indexing into
		// the list; otherwise the first argument is the document URI.
		Document doc = DocumentsHandler.getDocumentsHandler()
				.getDocument((args!=null && !args.isEmpty()? getUri(args.get(0).toString()) : null));

		// The full argument list, not only the URI, is handed to the shared delegate.
		return detector.executeDetection(args, doc);
	}

}
