/*
 * Reports the lines of a document that exceed a given length, measured with the document's code
 * page. The first argument is the maximum line length and the second is the document URI.
 */
package com.ibm.wazi.lsp.cobol.core.commands;

import com.ibm.wazi.lsp.cobol.core.CobolLanguageServer;
import com.ibm.wazi.lsp.cobol.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.common.core.commands.GetOverflowLinesUtils;
import com.ibm.wazi.lsp.common.protocol.DocumentEncodingCancelChecker;
import com.ibm.wazi.lsp.common.protocol.DocumentEncodingParams;
import com.ibm.wazi.lsp.common.protocol.DocumentEncodingResponse;
import com.ibm.wazi.lsp.common.protocol.OverflowLinesResponse;

import java.util.List;

/**
 * Command to check for overflow lines in a source cobol file
 * 
 * See {@link GetOverflowLinesUtils}.
 *
 */
public class GetOverflowLines extends CobolCommand {

	@Override
	public String getCommandId() {
		return "cobol.get.overflow.lines";
	}

	@Override
	public String getCommandTitle() {
		return "COBOL Overflow Lines";
	}

	@Override
	public OverflowLinesResponse execCommand(List<Object> args) {
		int maxLineLength = Integer.parseInt(String.valueOf(args.get(0)));
		String documentUri = getUri(args.get(1).toString()); 
		
		// Get Code Page
		DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
		// The code page is cached per URI in DocumentsHandler. When none is stored yet, it is
		// requested from the client once and saved, so later calls for the same URI reuse it.
		if (dh.getCodePage(documentUri) == null) {
			DocumentEncodingParams params = new DocumentEncodingParams(documentUri);
			DocumentEncodingCancelChecker code = new DocumentEncodingCancelChecker();
			DocumentEncodingResponse response = CobolLanguageServer.getInstance().requestDocumentCodepage(params,code);
			code.setResponse(response);
			dh.setCodePage(documentUri, response.getEncoding());
		}
		String codePage= dh.getCodePage(documentUri);
		// GetOverflowLinesUtils receives the open document, the length limit and the resolved code
		// page.
		return GetOverflowLinesUtils.getOverflowLines(dh.getDocument(documentUri), maxLineLength, codePage);
	}

}
