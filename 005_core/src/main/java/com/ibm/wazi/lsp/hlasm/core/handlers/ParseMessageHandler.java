package com.ibm.wazi.lsp.hlasm.core.handlers;

import com.ibm.wazi.lsp.hlasm.core.HLASMLanguageServer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DocumentLink;
import org.eclipse.lsp4j.PublishDiagnosticsParams;

/**
 * Holds the diagnostics of one document. Each publish sends the whole list, which replaces the
 * client's previous set.
 */
public class ParseMessageHandler {

	private final String uri;
	private List<Diagnostic> diagList;

	public ParseMessageHandler(String uri) {
		this.uri = uri;
		this.diagList = new ArrayList<>();
	}

	public List<Diagnostic> getDiagnosticList() {
		return this.diagList;
	}

	public void setDiagnosticList(List<Diagnostic> diagList) {
		this.diagList = diagList;
	}

	/**
	 * Empties the stored list in place, so a list handed to setDiagnosticList is emptied as well.
	 */
	public void clearMessages() {
		getDiagnosticList().clear();
	}

	public void publishDiagnostics() {
		PublishDiagnosticsParams pdp = new PublishDiagnosticsParams();
		pdp.setDiagnostics(getDiagnosticList());
		pdp.setUri(this.uri);
		HLASMLanguageServer.getInstance().publishDiagnostics(pdp);
	}

	/**
	 * Clears the client's markers by publishing an empty list, while the stored list stays
	 * untouched.
	 */
	public void clearDiagnostics() {
		PublishDiagnosticsParams pdp = new PublishDiagnosticsParams();
		pdp.setDiagnostics(new ArrayList<Diagnostic>());
		pdp.setUri(this.uri);
		HLASMLanguageServer.getInstance().publishDiagnostics(pdp);
	}

	public void processDocumentLinks(List<DocumentLink> links) {

		// the client did send the requested copy members
		// get copy member errors to later check if it needs to be removed
		List<Diagnostic> removeList = new ArrayList<>();
		// A diagnostic is dropped only when its range equals a link's range exactly and its
		// message is exactly "Failed to fetch COPY.". Matches are collected first because removing
		// while iterating the same list would throw.
		for (DocumentLink link : links) {

			// iterate over all the diagnostics
			for (Diagnostic diag : getDiagnosticList()) {

				// if the ranges are equal and the message is 'Failed to fetch COPY.'
				if (link.getRange().equals(diag.getRange()) && diag.getMessage().getLeft()
						.equals("Failed to fetch COPY.")) {
					// mark it for removal
					removeList.add(diag);
				}
			}
		}

		// remove the marked diagnostics from the list
		for (Diagnostic diag : removeList) {
			getDiagnosticList().remove(diag);
		}

		// publish the diagnostics
		publishDiagnostics();

	}

}
