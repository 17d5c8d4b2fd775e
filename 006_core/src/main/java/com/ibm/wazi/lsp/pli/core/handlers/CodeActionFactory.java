/*
 * Adapts the shared LPG code-action factory to PL/I by supplying the document and the PL/I parse
 * controller for a uri from the shared documents handler, along with the language id "pli".
 */
package com.ibm.wazi.lsp.pli.core.handlers;

import com.ibm.systemz.common.editor.parse.SectionedParseController;
import com.ibm.wazi.lsp.common.core.handlers.LPGCodeActionFactory;

import org.eclipse.jface.text.Document;

public class CodeActionFactory extends LPGCodeActionFactory {

	@Override
	protected SectionedParseController<?> getParseController(String uri) {
		return DocumentsHandler.getDocumentsHandler().awaitPl1ParseController(uri, null);
	}
	
	@Override
	protected Document getDocument(String uri) {
		return DocumentsHandler.getDocumentsHandler().getDocument(uri);
	}
	
	@Override
	protected String getLanguage() {
		return "pli"; //$NON-NLS-1$
	}
}
