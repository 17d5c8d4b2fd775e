/*
 * Answers "hlasm.get.overflow.lines" by reading a maximum line length and a document URI from the
 * arguments. It looks up the open document for that URI and hands the overflow scan to a shared
 * utility.
 */
package com.ibm.wazi.lsp.hlasm.core.commands;

import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.core.commands.GetOverflowLinesUtils;
import com.ibm.wazi.lsp.common.protocol.OverflowLinesResponse;
import com.ibm.wazi.lsp.hlasm.core.HLASMCommand;
import com.ibm.wazi.lsp.hlasm.core.handlers.DocumentsHandler;

import java.util.List;

/**
 * "hlasm.get.overflow.lines" command for getting overflow lines
 */
public class GetOverflowLines extends HLASMCommand {

	@Override
	public String getCommandId() {
		return "hlasm.get.overflow.lines"; //$NON-NLS-1$
	}

	public String getCommandTitle() {
		return "HLASM Overflow Lines"; //$NON-NLS-1$
	}

	@Override
	public OverflowLinesResponse execCommand(List<Object> args) {
		// Arguments are positional. Index 0 is parsed as an int from its string form, so a
		// non-integer value throws NumberFormatException, and fewer than two arguments throws
		// IndexOutOfBoundsException.
		int maxLineLength = Integer.parseInt(String.valueOf(args.get(0)));
		// A JSON string argument renders with its surrounding quotes, so the URI passes through
		// stripQuotes before lookup.
		String documentUri = Utils.stripQuotes(String.valueOf(args.get(1)));
		DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();

		return GetOverflowLinesUtils
				.getOverflowLines(dh.getDocument(documentUri), maxLineLength, null);
	}

}
