/*
 * Produces CICS code lenses for a COBOL document by walking its parsed syntax tree with an
 * ExecCICSStatementVisitor built from the supported resources in the initialization options. The
 * document and parse controller both come from the shared DocumentsHandler singleton, and the
 * cancel checker is handed on to the parse-controller wait. An empty list comes back when no
 * resources are configured, when the request is already cancelled, when the tree or document is
 * null, or when the visit throws.
 */
package com.ibm.wazi.lsp.cobol.core.handlers;

import com.ibm.systemz.cobol.editor.core.parser.CobolParseController;
import com.ibm.wazi.lsp.cobol.core.feature.visitor.ExecCICSStatementVisitor;
import com.ibm.wazi.lsp.cobol.core.lsp.COBOLInitializationOptions;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;

import java.util.ArrayList;
import java.util.List;

import lpg.runtime.IAst;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.CodeLens;
import org.eclipse.lsp4j.CodeLensParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public class CICSCodeLensHandler {
    /**
     * Cancellation is tested once, before the parse-controller wait, and not again after the
     * visit.
     */
    public List<CodeLens> getCodeLens(CodeLensParams params, COBOLInitializationOptions cobolInitializationOptions, CancelChecker code) {

        // Check if CICS CodeLens preference is enabled
        if (cobolInitializationOptions.getCICSSupportedResources().length == 0) {
            LanguageServerPlugin.logInfo("CICS CodeLens not enabled");
            return new ArrayList<>();
        }

        // Check if request is cancelled
        if (code.isCanceled()) {
            LanguageServerPlugin.logInfo("CICS CodeLens request cancelled");
            return new ArrayList<>();
        }

        // Get document
        String uri = params.getTextDocument().getUri();

        assert (uri != null);
        // The document is only checked for null below; the lenses themselves come from the syntax
        // tree.
        Document doc = DocumentsHandler.getDocumentsHandler().getDocument(uri);

        // Get parse controller
        CobolParseController cpc = DocumentsHandler.getDocumentsHandler().awaitCobolParseController(uri, code);
        IAst astRoot = (IAst) cpc.getCurrentAst();

        if (astRoot != null && doc != null) {
            // Visit all EXEC CICS statements
            ExecCICSStatementVisitor visitor = new ExecCICSStatementVisitor(cobolInitializationOptions.getCICSSupportedResources());
            // Any exception from the visit is logged and falls through to the empty list, so a
            // failure yields no lenses rather than an error response.
            try {
                astRoot.accept(visitor);
                return visitor.getCodeLens();
            } catch (Exception e) {
                LanguageServerPlugin.logException("Error in getting CICS CodeLens", e);
            }
        }
        return new ArrayList<>();
    }
}
