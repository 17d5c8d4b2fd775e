/*
 * Binds the shared LPG code action factory to COBOL: parse controllers and documents are looked up
 * by URI in the DocumentsHandler singleton, and the language id is "cobol".
 */
package com.ibm.wazi.lsp.cobol.core.handlers;

import com.ibm.systemz.common.editor.parse.SectionedParseController;
import com.ibm.wazi.lsp.common.core.handlers.LPGCodeActionFactory;

import org.eclipse.jface.text.Document;

public class CodeActionFactory extends LPGCodeActionFactory{

    protected SectionedParseController<?> getParseController(String uri) {
        // No cancel checker is passed here, unlike the request handlers.
        return (SectionedParseController) DocumentsHandler.getDocumentsHandler().awaitCobolParseController(uri, null);
    }
    protected Document getDocument(String uri) {
        return DocumentsHandler.getDocumentsHandler().getDocument(uri);
    }
    protected String getLanguage() {
        return "cobol";
    }
}
