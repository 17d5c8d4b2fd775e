/*
 * Returns the SO/SI character positions in a COBOL document's text, computed with the code page
 * stored for its URI.
 */
package com.ibm.wazi.lsp.cobol.core.commands;

import com.ibm.wazi.lsp.cobol.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.core.commands.SOSIPositionsUtils;

import java.util.List;

/**
 * Command to return positions of starting and ending SO/SI characters.
 * 
 * See {@link SOSIPositionsUtils}
 *
 */
public class SOSIPositions extends CobolCommand {

	@Override
	public String getCommandId() {
		return "cobol.sosi.positions";
	}

	@Override
	public String getCommandTitle() {
		return "COBOL SOSI positions";
	}

	@Override
	public List<Integer> execCommand(List<Object> args) {
		DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
		String documentUri = getUri(args.get(0).toString());
		String documentText;
		// When exactly two arguments are given, the second one, unquoted, is scanned instead of
		// the stored document text.
		if (args.size() == 2) {
			documentText = Utils.stripQuotes(String.valueOf(args.get(1)));
		} else {
			documentText = dh.getDocument(documentUri).get();
		}
		// Unlike GetOverflowLines, this does not request a missing code page from the client; the
		// stored value is passed as it is.
		String codePage = dh.getCodePage(documentUri);
		return SOSIPositionsUtils.getSosiPositions(documentText, codePage);
	}

}
