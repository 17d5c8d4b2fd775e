/*
 * Converts a line number and cursor column in an open document into a source length under a given
 * code page. The computation is delegated to CursorPositionUtils, and the result is wrapped in
 * CursorPositionParams.
 */
package com.ibm.wazi.lsp.cobol.core.commands;

import com.ibm.wazi.lsp.cobol.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.core.commands.CursorPositionUtils;
import com.ibm.wazi.lsp.common.protocol.CursorPositionParams;

import java.util.List;

import org.eclipse.jface.text.Document;

public class CursorPositionRunner extends CobolCommand {

	@Override
	public String getCommandId() {
		return "cobol.cursor.position";
	}
	
	@Override
	public String getCommandTitle() {
		return "COBOL Cursor Position";
	}

	@Override
	public CursorPositionParams execCommand(List<Object> args) {
		// The arguments are positional: line, cursor column, document URI and code page. The
		// numbers may arrive as any object whose string form parses as an int; otherwise a
		// NumberFormatException propagates.
		int lineNumber = Integer.parseInt(String.valueOf(args.get(0)));
		int cursorPosition = Integer.parseInt(String.valueOf(args.get(1)));
		String docUri = getUri(String.valueOf((args.get(2))));
		String codePage = Utils.stripQuotes(String.valueOf(args.get(3)));
		DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
		Document document = dh.getDocument(docUri);
		int sourceLength = CursorPositionUtils.getCursorPosition(lineNumber, cursorPosition, document, codePage);
		return new CursorPositionParams(sourceLength);
	}
}
