/*
 * PL/I version of the LPG message handler. It gathers the grouped diagnostics in the inherited
 * diags map into a single publish for the document URI, and it publishes only when the options
 * allow it. processDocumentLinks removes "Unable to find include file" diagnostics whose range
 * exactly matches a resolved document link, then publishes the pruned set again.
 */
package com.ibm.wazi.lsp.pli.core.handlers;

import com.ibm.wazi.lsp.common.core.handlers.LPGParseMessageHandler;
import com.ibm.wazi.lsp.pli.core.PLILanguageServer;
import com.ibm.wazi.lsp.pli.core.lsp.PL1InitializationOptions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DocumentLink;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.services.LanguageClient;

public class ParseMessageHandler extends LPGParseMessageHandler {

	private final static String UNABLE_TO_FIND_INCLUDE = "Unable to find include file";

	public ParseMessageHandler(LanguageClient client, String uri) {
		super(client, uri);
	}

	public void publishDiagnostics(PL1InitializationOptions options) {
		// Null options count as permission to publish.
		if (options != null) {
			if (!options.isPublishDiagnostics()) {
				return;
			}
		}

		PublishDiagnosticsParams pdp = new PublishDiagnosticsParams();
		List<Diagnostic> diagList = new ArrayList<Diagnostic>();
		for (List<Diagnostic> groupLists : this.diags.values()) {
			for (Diagnostic diags : groupLists) {
				diagList.add(diags);
			}
		}

		pdp.setDiagnostics(diagList);
		pdp.setUri(this.uri);
		this.clientConnection.publishDiagnostics(pdp);
	}

	/**
	 * Clears diagnostics for include files that were found during document link
	 * processing
	 */
	public void processDocumentLinks(List<DocumentLink> links) {
		List<Diagnostic> removeList;
		for (List<Diagnostic> groupLists : this.diags.values()) {
			// Matches are collected first and removed after the scan, because removing from
			// groupLists while iterating over it would throw ConcurrentModificationException.
			removeList = new ArrayList<Diagnostic>();
			for (DocumentLink link : links) {
				for (Diagnostic diag : groupLists) {
					// The message is an Either, and only its left string side is tested for the
					// include prefix.
					if (link.getRange().equals(diag.getRange()) && diag.getMessage().getLeft().startsWith(UNABLE_TO_FIND_INCLUDE)) {
						removeList.add(diag);
					}
				}

			}
			for (Diagnostic diag : removeList) {
				groupLists.remove(diag);
			}
		}


		// Publishes again with the server's current options, so the client's view drops the
		// removed diagnostics.
		publishDiagnostics(PLILanguageServer.getInstance().getInitOptions());
	}

	@Override
	public String getLanguage() {
		return "pli";
	}

}
