/*
 * Answers a document-link request by fetching the cached parse tree of the document and walking it
 * with DocumentLinkVisitor. Cancellation is checked after the tree is fetched, and the visitor
 * gets a RequestDocumentCancelChecker built from the request's checker. When the cached tree
 * version is 1, the visitor's include count is reported as a telemetry event.
 */
package com.ibm.wazi.lsp.rexx.core.feature;

import com.ibm.wazi.lsp.common.protocol.RequestDocumentCancelChecker;
import com.ibm.wazi.lsp.common.telemetry.ServerLanguage;
import com.ibm.wazi.lsp.common.telemetry.ServerMethod;
import com.ibm.wazi.lsp.common.telemetry.TelemetryEvent;
import com.ibm.wazi.lsp.common.telemetry.TelemetryMeasurement;
import com.ibm.wazi.lsp.rexx.core.RexxLanguageServer;
import com.ibm.wazi.lsp.rexx.core.parser.visitor.DocumentLinkVisitor;
import com.ibm.wazi.lsp.rexx.core.sync.DocumentCache;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;
import org.eclipse.lsp4j.DocumentLink;
import org.eclipse.lsp4j.DocumentLinkParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public class DocumentLinkFeature {

    private DocumentLinkFeature() {
        // Throwing here blocks instances even when the private constructor is reached by
        // reflection.
        throw new IllegalStateException();
    }

    public static List<DocumentLink> documentLink(DocumentLinkParams params, CancelChecker code) {
        ParseTree tree = DocumentCache.getInstance().getTree(params.getTextDocument().getUri(), code);
        code.checkCanceled();
        RequestDocumentCancelChecker includeChecker = new RequestDocumentCancelChecker(30_000L, code);
        DocumentLinkVisitor dlv = new DocumentLinkVisitor(params, includeChecker);
        // With no tree the visitor is not run and null is returned.
        List<DocumentLink> ret = tree == null ? null : dlv.visit(tree);

        // First version of the file, log the include count
        if (DocumentCache.getInstance().getTreeVersion(params.getTextDocument().getUri()).intValue() == 1) {
            RexxLanguageServer.getInstance().telemetryEvent(new TelemetryEvent(ServerMethod.INCLUDES_COUNT, ServerLanguage.REXX, new TelemetryMeasurement("number", dlv.getIncludeCount())));
        }

        return ret;
    }
}
