/*
 * Builds CICS code lenses for a PL/I document. It walks the current syntax tree with a visitor
 * that is given the supported-resource list from the initialization options. An empty list comes
 * back when no resources are configured, when the request is cancelled, when the tree or the
 * document is absent, or when the visitor throws.
 */
package com.ibm.wazi.lsp.pli.core.handlers;

import com.ibm.systemz.pl1.editor.core.parser.Pl1ParseController;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.pli.core.feature.visitor.ExecCICSStatementVisitor;
import com.ibm.wazi.lsp.pli.core.lsp.PL1InitializationOptions;

import java.util.ArrayList;
import java.util.List;

import lpg.runtime.IAst;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.CodeLens;
import org.eclipse.lsp4j.CodeLensParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public class CICSCodeLensHandler {

	public List<CodeLens> getCodeLens(CodeLensParams params, PL1InitializationOptions pl1InitializationOptions, CancelChecker code) {
		// An empty resource array turns the feature off, so neither the document nor the parse is
		// touched.
		if (pl1InitializationOptions.getCICSSupportedResources().length == 0) {
			LanguageServerPlugin.logInfo("CICS CodeLens not enabled");
			return new ArrayList<>();
		}
		if (code.isCanceled()) {
			LanguageServerPlugin.logInfo("CICS CodeLens request cancelled");
			return new ArrayList<>();
		}

		String uri = params.getTextDocument().getUri();

		assert uri != null;
		Document doc = DocumentsHandler.getDocumentsHandler().getDocument(uri);

		Pl1ParseController ppc = DocumentsHandler.getDocumentsHandler().awaitPl1ParseController(uri, code);
		IAst astRoot = (IAst) ppc.getCurrentAst();
		if (astRoot != null && doc != null) {
			ExecCICSStatementVisitor visitor = new ExecCICSStatementVisitor(pl1InitializationOptions.getCICSSupportedResources());
			try {
				// An exception during the walk is logged and falls through to the empty list
				// instead of failing the request.
				astRoot.accept(visitor);
				return visitor.getCodeLens();
			} catch (Exception e) {
				LanguageServerPlugin.logException("Error in getting CICS CodeLens", e);
			}
		}
		return new ArrayList<>();
	}

}
