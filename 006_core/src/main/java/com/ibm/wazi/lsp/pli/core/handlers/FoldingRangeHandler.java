package com.ibm.wazi.lsp.pli.core.handlers;

import com.ibm.systemz.pl1.editor.core.parser.Pl1ParseController;
import com.ibm.wazi.lsp.common.core.sync.StatusProvider;
import com.ibm.wazi.lsp.pli.core.PLILanguageServer;
import com.ibm.wazi.lsp.pli.core.feature.visitor.FoldingRangeVisitor;
import com.ibm.wazi.lsp.pli.core.lsp.PL1InitializationOptions;
import com.ibm.wazi.lsp.pli.core.lsp.RequestDocumentCache;

import java.util.ArrayList;
import java.util.List;

import lpg.runtime.IAst;

import org.eclipse.lsp4j.FoldingRange;
import org.eclipse.lsp4j.FoldingRangeRequestParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public class FoldingRangeHandler {

	/**
	 * @param params {@link FoldingRangeRequestParams}
	 * @param code {@link CancelChecker}
	 * @return {@link List} of {@link FoldingRange}
	 */
	public List<FoldingRange> computeFoldingRanges(FoldingRangeRequestParams params, CancelChecker code) {
		DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
		FoldingRangeVisitor folder = new FoldingRangeVisitor(params);
		String uri = params.getTextDocument().getUri();

		PL1InitializationOptions initOptions = PLILanguageServer.getInstance().getInitOptions();
		// A document counts as an include file by its extension, or, failing that, when it has an
		// open parent document.
		boolean isInclude = (initOptions != null) && Validator.isIncludeFile(uri, initOptions.getIncludeFileExtensions());
		
		if (!isInclude) {
			isInclude = RequestDocumentCache.getInstance().findOpenParentUri(uri, dh) != null;
		}
		Pl1ParseController ppc = dh.awaitPl1ParseController(uri, code);
		Pl1ParseController ownPpc = ppc;
		// Include files and documents without an Ast may be covered by an open parent's parse
		if (isInclude || (ppc == null) || (ppc.getCurrentAst() == null)) {
			// The document's own controller is kept in ownPpc, so the result can fall back to it.
			ppc = resolveParseController(uri, ppc, dh, code);
		}
		
		// If resolution gave nothing with an Ast, the document's own controller is used again.
		if ((ppc == null) || (ppc.getCurrentAst() == null)) {
			ppc = ownPpc;
		}
		
		if (ppc == null) {
			return new ArrayList<>();
		}
		IAst astRoot = (IAst)ppc.getCurrentAst();
		if (astRoot != null) {
			astRoot.accept(folder);
			// Cancellation is checked after the visit and before the ranges are returned.
			code.checkCanceled();
			return folder.getFoldingRanges();
		}
		return new ArrayList<>();
	}

	private Pl1ParseController resolveParseController(String uri, Pl1ParseController ownPpc, DocumentsHandler dh,
			CancelChecker code) {
		// Prefer the parse controller of an open parent document; while the parent is
		// still syncing, use its current Ast if it has one, otherwise this document's own.
		String parentUri = RequestDocumentCache.getInstance().findOpenParentUri(uri, dh);
		if (parentUri != null) {
			// While requests are pending and the parent is mid-sync, the parent is not waited on;
			// whatever Ast it has now is used.
			boolean parentIsRequesting = !RequestDocumentCache.getInstance().getRequestedDocuments().isEmpty();

			if (parentIsRequesting && StatusProvider.isSyncing(parentUri)) {
				Pl1ParseController parentPpc = (Pl1ParseController) dh.getParseController(parentUri);
				if (parentPpc != null && parentPpc.getCurrentAst() != null) {
					return parentPpc;
				} else {
					return ownPpc;
				}
			} else {
				// Otherwise this waits until the parent's parse is ready and returns the parent's
				// controller.
				return dh.awaitPl1ParseController(parentUri, code);
			}
		}
		return ownPpc;
	}

}
