/*
 * Turns a client's line and cursor column into a source length. The code reads the line, column,
 * document URI and code page from positional arguments, looks up the open document, and lets the
 * shared cursor utility compute the value.
 */
package com.ibm.wazi.lsp.pli.core.commands;

import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.core.commands.CursorPositionUtils;
import com.ibm.wazi.lsp.common.protocol.CursorPositionParams;
import com.ibm.wazi.lsp.pli.core.handlers.DocumentsHandler;

import java.util.List;

import org.eclipse.jface.text.Document;

public class CursorPositionRunner extends PliCommand {

	@Override
	public String getCommandId() {
		return "pl1.cursor.position";
	}

	@Override
	public String getCommandTitle() {
		return "PL1 Cursor Position";
	}

	@Override
	public CursorPositionParams execCommand(List<Object> args) {
		// Fewer than four arguments throws IndexOutOfBoundsException, and a first or second
		// argument whose text is not an integer throws NumberFormatException.
		int lineNumber = Integer.parseInt(String.valueOf(args.get(0)));
		int cursorPosition = Integer.parseInt(String.valueOf(args.get(1)));
		String docUri = getUri(String.valueOf(args.get(2)));
		// The code page can arrive wrapped in quotes, and stripQuotes removes them before the
		// value is used.
		String codePage = Utils.stripQuotes(String.valueOf(args.get(3)));
		DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
		Document document = dh.getDocument(docUri);
		int sourceLength = CursorPositionUtils.getCursorPosition(lineNumber, cursorPosition, document, codePage);
		return new CursorPositionParams(sourceLength);
	}
}
