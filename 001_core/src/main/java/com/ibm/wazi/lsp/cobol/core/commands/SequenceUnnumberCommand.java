/*
 * Blanks sequence numbers in the left area (columns 0 to 5), the right area (columns 72 to 79) or
 * both, editing the open Document object in place. It then returns the document's full text with
 * its URI and first range. Only areas whose present text is exactly six or eight digits are
 * cleared, each digit becoming a space, so line lengths and offsets stay unchanged.
 */
package com.ibm.wazi.lsp.cobol.core.commands;

import com.ibm.wazi.lsp.cobol.core.CobolLanguageServer;
import com.ibm.wazi.lsp.cobol.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.cobol.core.lsp.SequenceNumberResponse;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.telemetry.ServerLanguage;
import com.ibm.wazi.lsp.common.telemetry.ServerMethod;
import com.ibm.wazi.lsp.common.telemetry.TelemetryEvent;

import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.Range;

/**
 * 
 * Command to remove sequence numbers from a document.
 *
 */
public class SequenceUnnumberCommand extends CobolCommand {

	private static final Pattern NUMERIC_PATTERN = Pattern.compile("^(\\d{6}|\\d{8})$");
	private static final int LEFT_COLUMN_START = 0;
	private static final int LEFT_COLUMN_WIDTH = 6;
	private static final int RIGHT_COLUMN_START = 72;
	private static final int RIGHT_COLUMN_WIDTH = 8;
	
	@Override
	public String getCommandId() {
		return "cobol.unnumbering";
	}

	@Override
	// Return String to display on the command palette
	public String getCommandTitle() {
		return "Unnumber";
	}

	@Override
	public SequenceNumberResponse execCommand(List<Object> args) {
		CobolLanguageServer.getClient().telemetryEvent(new TelemetryEvent(ServerMethod.UNNUMBER, ServerLanguage.COBOL));

		boolean leftArea = Boolean.parseBoolean(Utils.stripQuotes(args.get(1).toString()));
		boolean rightArea = Boolean.parseBoolean(Utils.stripQuotes(args.get(2).toString()));
		SequenceNumberResponse response;
		// When both flags are set, or neither, both areas are cleared. The left pass runs only for
		// its in-place edits and its response is dropped; the right pass's response is returned.
		if (leftArea && !rightArea) {
			response = unnumberSeqNums(args, LEFT_COLUMN_START, LEFT_COLUMN_WIDTH);
		} else if (!leftArea && rightArea) {
			response = unnumberSeqNums(args, RIGHT_COLUMN_START, RIGHT_COLUMN_WIDTH);
		} else {
			unnumberSeqNums(args, LEFT_COLUMN_START, LEFT_COLUMN_WIDTH);
			response = unnumberSeqNums(args, RIGHT_COLUMN_START, RIGHT_COLUMN_WIDTH);
		}
		return response;
	}

	public SequenceNumberResponse unnumberSeqNums(List<Object> args, int startColumn, int width) {
		SequenceNumberResponse response = new SequenceNumberResponse();
		String uri = null;
		if (args != null && !args.isEmpty()) {
			uri = getUri(args.get(0).toString());
		}

		Document document = DocumentsHandler.getDocumentsHandler().getDocument(uri);

		if (uri != null) {
			int numberOfLines = document.getNumberOfLines();

			// Lines are visited in blocks of 100, which together cover every line once, in order.
			for (int h = 0; h < numberOfLines; h = h + 100) {
				int start = h;
				for (int i = start; i < numberOfLines && i < start + 100; i++) {
					try {
						int lineDelimiterLength = document.getLineDelimiter(i) == null ? 0
								: document.getLineDelimiter(i).length();
						int lineLength = document.getLineLength(i) - lineDelimiterLength;
						int byteStart = startColumn;
						int byteWidth = width;
						int lineByteLength = lineLength;

						if (byteStart == -1) {
							byteStart = startColumn;
						}

						if (startColumn == 0) {
							byteWidth = byteWidth > -1 ? byteWidth : width;
						}

						// Lines that do not reach past the area start are skipped. For example, a
						// 78-character line gives a 6-character right-area slice, which is cleared
						// if it is all digits.
						if (lineByteLength > startColumn) {
							int amountOfTextPastStart = lineLength - byteStart;
							int amountToInsert = Math.min(width, amountOfTextPastStart);
							int amountToReplace = Math.min(byteWidth, amountOfTextPastStart);

							int lineOffset = document.getLineOffset(i);

							if (NUMERIC_PATTERN
									.matcher(
											document.get().substring(lineOffset + byteStart, lineOffset + byteStart + amountToReplace))
									.find()) {
								// The replacement has as many spaces as characters removed, so
								// 000100 becomes six spaces and later lines keep their offsets.
								document.replace(lineOffset + byteStart, amountToReplace, String.format("%"+amountToInsert+"s", ""));
							}

						}
					} catch (BadLocationException e) {
						LanguageServerPlugin.logException(e.getMessage(), e);
					}
				}
			}
		}
		String newDoc = document.get();
		response.setUri(uri);
		response.setNewDocument(newDoc);
		List<Range> docRanges = getRanges(document);
		Range range = docRanges.get(0);
		response.setRange(range);
		return response;
	}
}
