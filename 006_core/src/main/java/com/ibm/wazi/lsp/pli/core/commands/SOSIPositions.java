/*
 * Returns the SOSI positions for a PL/I document's text, computed in the document's cached code
 * page. The text comes from the second argument when exactly two are given, and from the open
 * document otherwise.
 */
package com.ibm.wazi.lsp.pli.core.commands;

import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.core.commands.SOSIPositionsUtils;
import com.ibm.wazi.lsp.pli.core.handlers.DocumentsHandler;

import java.util.List;

public class SOSIPositions extends PliCommand {

	@Override
	public String getCommandId() {
		return "pl1.sosi.positions";
	}

	@Override
	public String getCommandTitle() {
		return "PL1 SOSI positions";
	}

	@Override
	public List<Integer> execCommand(List<Object> args) {
		DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
		String documentUri = getUri(String.valueOf(args.get(0)));

		String documentText;

		// For any other count the handler must hold the document, otherwise get() on a null
		// document throws NullPointerException.
		if (args.size() == 2) {
			// text passed in parameters
			documentText = Utils.stripQuotes(String.valueOf(args.get(1)));
		} else {
			// get document from documents handler
			documentText = dh.getDocument(documentUri).get();
		}
		// The code page is looked up by URI even when the text is passed in, and it is null if
		// none has been cached for that URI.
		String codePage = dh.getCodePage(documentUri);
		return SOSIPositionsUtils.getSosiPositions(documentText, codePage);
	}
}
