/*
 * Reports lines whose encoded length exceeds a limit. The arguments are the maximum line length
 * and then the document URI. When the handler has no code page for the document yet, one is
 * requested from the client and cached on the handler. The shared utility then measures the lines
 * in that code page.
 */
package com.ibm.wazi.lsp.pli.core.commands;

import com.ibm.wazi.lsp.common.core.commands.GetOverflowLinesUtils;
import com.ibm.wazi.lsp.common.protocol.DocumentEncodingCancelChecker;
import com.ibm.wazi.lsp.common.protocol.DocumentEncodingParams;
import com.ibm.wazi.lsp.common.protocol.DocumentEncodingResponse;
import com.ibm.wazi.lsp.common.protocol.OverflowLinesResponse;
import com.ibm.wazi.lsp.pli.core.PLILanguageServer;
import com.ibm.wazi.lsp.pli.core.handlers.DocumentsHandler;

import java.util.List;

public class GetOverflowLines extends PliCommand {

	@Override
	public String getCommandId() {
		return "pl1.get.overflow.lines";
	}

	@Override
	public String getCommandTitle() {
		return "PL1 Overflow Lines";
	}

	@Override
	public OverflowLinesResponse execCommand(List<Object> args) {
		int maxLineLength = Integer.parseInt(String.valueOf(args.get(0)));
		String documentUri = getUri(String.valueOf(args.get(1)));
		DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
		if (dh.getCodePage(documentUri) == null) {
			DocumentEncodingParams params = new DocumentEncodingParams(documentUri);
			DocumentEncodingCancelChecker code = new DocumentEncodingCancelChecker();
			// The response is stored on the checker once the request returns. Its encoding is then
			// cached, so later calls for the same URI skip the client round trip.
			DocumentEncodingResponse response = PLILanguageServer.getInstance().requestDocumentCodepage(params, code);
			code.setResponse(response);
			dh.setCodePage(documentUri, response.getEncoding());			
		}
		// The value is read back from the handler rather than from the response, so the cached and
		// freshly requested paths both use the same stored value.
		String codePage = dh.getCodePage(documentUri);
		return GetOverflowLinesUtils.getOverflowLines(dh.getDocument(documentUri), maxLineLength, codePage);
	}
}
