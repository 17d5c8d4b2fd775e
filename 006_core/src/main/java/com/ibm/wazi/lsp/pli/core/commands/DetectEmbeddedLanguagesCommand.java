/*
 * Detects embedded languages in an open PL/I document. It resolves the document from the first
 * argument and hands both that document and the full argument list to a shared detector.
 */
package com.ibm.wazi.lsp.pli.core.commands;

import com.ibm.wazi.lsp.common.core.commands.DetectEmbeddedLanguagesDelegate;
import com.ibm.wazi.lsp.common.core.lsp.DetectEmbeddedLanguagesResponse;
import com.ibm.wazi.lsp.pli.core.handlers.DocumentsHandler;

import java.util.List;

import org.eclipse.jface.text.Document;

public class DetectEmbeddedLanguagesCommand extends PliCommand {

    private final DetectEmbeddedLanguagesDelegate detector = new DetectEmbeddedLanguagesDelegate();

    @Override
    public String getCommandId() {
        return "pl1.detect.embedded";
    }

    @Override
    public String getCommandTitle() {
        return "detect embedded languages";
    }

    @Override
    public DetectEmbeddedLanguagesResponse execCommand(List<Object> args) {
        // Null or empty args do not fail here: the lookup runs with a null URI, and whatever the
        // handler returns is passed on to the detector.
        Document doc = DocumentsHandler.getDocumentsHandler()
                .getDocument(args == null || args.isEmpty() ? null : getUri(args.get(0).toString()));
        return detector.executeDetection(args, doc);
    }
}
