/*
 * Writes sequence numbers into the left area (columns 0 to 5, six digits), the right area (columns
 * 72 to 79, eight digits) or both, and returns the renumbered text with the document's URI and
 * range. addSeqNums fetches the open document, and getNewDocument builds one zero-padded number
 * per line and rewrites the lines from last to first. For each line, computeReplaceBuffer either
 * overwrites an area holding only digits or spaces, or pads a short line and appends the number.
 */
package com.ibm.wazi.lsp.cobol.core.commands;

import com.ibm.wazi.lsp.cobol.core.CobolLanguageServer;
import com.ibm.wazi.lsp.cobol.core.CobolLanguageServerPlugin;
import com.ibm.wazi.lsp.cobol.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.cobol.core.lsp.SequenceNumberResponse;
import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.telemetry.ServerLanguage;
import com.ibm.wazi.lsp.common.telemetry.ServerMethod;
import com.ibm.wazi.lsp.common.telemetry.TelemetryEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.Range;

/**
 * 
 * Command to add sequence numbers to a document.
 *
 */
public class SequenceNumberCommand extends CobolCommand {


	/**
	 * An area qualifies for renumbering only if it is exactly six or eight digits, or six or eight
	 * whitespace characters; other text there is left untouched.
	 */
	private static final Pattern NUMERIC_PATTERN = Pattern.compile("^(\\d{6}|\\d{8})$");
	private static final Pattern EMPTY_PATTERN = Pattern.compile("^(\\s{6}|\\s{8})$");
	private static final int LEFT_COLUMN_START_INDEX = 0;
	private static final int LEFT_COLUMN_WIDTH = 6;
	private static final int RIGHT_COLUMN_START_INDEX = 72;
	private static final int RIGHT_COLUMN_WIDTH = 8;
	
	@Override
	public String getCommandId() {
		return "cobol.renumbering";
	}

	@Override
	public String getCommandTitle() {
		return "Renumber";
	}

	@Override
	public SequenceNumberResponse execCommand(List<Object> args) {
		CobolLanguageServer.getClient().telemetryEvent(new TelemetryEvent(ServerMethod.RENUMBER, ServerLanguage.COBOL));

		SequenceNumberResponse response = new SequenceNumberResponse();
		// Argument 0 is the document URI, and arguments 1 and 2 are possibly quoted booleans for
		// the left and right areas; with both false, the response stays empty.
		boolean leftArea = Boolean.parseBoolean(Utils.stripQuotes(args.get(1).toString()));
		boolean rightArea = Boolean.parseBoolean(Utils.stripQuotes(args.get(2).toString()));


		if(leftArea) {
			response = addSeqNums(args, LEFT_COLUMN_START_INDEX, LEFT_COLUMN_WIDTH);
		}
		// If the left pass produced nothing because the document is too large, this test fails and
		// the right pass runs alone on the original document.
		if(leftArea && rightArea && response.getNewDocument() != null) {
			// The right pass numbers the left pass's result, as unnumbering chains its two passes.
			response.setNewDocument(getNewDocument(new Document(response.getNewDocument()),
					RIGHT_COLUMN_START_INDEX, RIGHT_COLUMN_WIDTH));
		} else if(rightArea) {
			response = addSeqNums(args, RIGHT_COLUMN_START_INDEX, RIGHT_COLUMN_WIDTH);
		}
		return response;
	}

	/**
	 * Left-pads the number with zeros to the given width; for example, 300 at width 6 gives
	 * 000300. The digit count must not exceed the width.
	 */
	private static String toSeqnumString(int num, int width) {
		String numStr = Integer.toString(num);
		return "00000000".substring(0, width-numStr.length()) + numStr;
	}

	/**
	 * The increment keeps every number within six digits. Under 10,000 lines it is 100 (at most
	 * 999,900), and under 100,000 lines it is 10 (at most 999,990). Otherwise it is 1, and
	 * addSeqNums stops at 1,000,000 lines, so the largest number is 999,999.
	 */
	private static int computeResequenceIncrement(int lines) {
		int number = 1;
		if (lines < 10000) {
			number = 100;
		} else if (lines < 100000) {
			number = 10;
		}

		return number;
	}
	
	public SequenceNumberResponse addSeqNums(List<Object> args, int startIndex, int columnWidth) {
		SequenceNumberResponse response = new SequenceNumberResponse();
		if (args != null && !args.isEmpty()) {
			String uri = Utils.stripQuotes(args.get(0).toString());

			Document doc = DocumentsHandler.getDocumentsHandler().getDocument(uri);
			// Documents of a million lines or more are not renumbered and yield an empty response.
			if(doc.getNumberOfLines() < 1000000) {
				String newDocument = getNewDocument(doc, startIndex, columnWidth);
				response = buildResponse(uri, getRanges(doc).get(0), newDocument);
			}
		}
		return response;
	}
	
	private String getNewDocument(Document doc, int startIndex, int columnWidth) {
		int numberOfLines = doc.getNumberOfLines();

		ArrayList<String> seqnums = getSequenceNumbers(numberOfLines, columnWidth);
		StringBuilder replaceBuffer = new StringBuilder(doc.get());

		// add sequence numbers from back of document to front of document
		for (int line = numberOfLines-1; line >= 0; line--) {	
			// Going backwards keeps the original document's offsets valid in the buffer, because a
			// replacement or insertion shifts only the text after it.
			computeReplaceBuffer(startIndex, line, doc, replaceBuffer, columnWidth, seqnums.get(line));
		}
		return replaceBuffer.toString();
	}

	private ArrayList<String> getSequenceNumbers(int numberOfLines, int columnWidth) {
		ArrayList<String> sequenceNumbers = new ArrayList<>();


		int increment = computeResequenceIncrement(numberOfLines);
		// Numbering starts at the increment itself, so 3 lines give 000100, 000200 and 000300 in
		// the left area.
		int current = increment;

		for(int i = 0; i < numberOfLines; i++){
			sequenceNumbers.add(toSeqnumString(current, columnWidth));
			current += increment;
		}

		return sequenceNumbers;
	}
	
	private void computeReplaceBuffer(int startIndex, int i, Document doc, StringBuilder replaceBuffer, int width,
			String seqnum) {
		try {
			int lineDelimiterLength = 0;
			int lineLength = 0;
			int byteStart = 0;
			int lineByteLength = 0;
			int byteWidth = 0;
			lineDelimiterLength = doc.getLineDelimiter(i) == null ? 0 : doc.getLineDelimiter(i).length();
			lineLength = doc.getLineLength(i) - lineDelimiterLength;
			byteStart = startIndex;
			byteWidth = width;
			lineByteLength = lineLength;

			if(byteStart == -1) {
				byteStart = startIndex;
			}

			if(startIndex == 0) {
				byteWidth = byteWidth > -1 ? byteWidth : width;
			}

			// The compared slice is cut to the text actually present. For example, a 78-character
			// line gives a 6-character right-area slice; if that slice is six digits, it is
			// replaced by an 8-character number.
			if(lineByteLength > startIndex) {
				int amountOfTextPastStart = lineByteLength - startIndex;
				int replaceLoc = doc.getLineOffset(i) + byteStart;
				int endReplaceLoc = replaceLoc + Math.min(byteWidth, amountOfTextPastStart);
				String replacedStrig = doc.get().substring(replaceLoc, endReplaceLoc);

				if(NUMERIC_PATTERN.matcher(replacedStrig).find() || EMPTY_PATTERN.matcher(replacedStrig).find()) {
					replaceBuffer.replace(replaceLoc, endReplaceLoc, seqnum);
				}
			} else {
				computeReplaceBuffer2(startIndex, lineByteLength, lineLength, i, seqnum, doc, replaceBuffer);
			}

		} catch (BadLocationException ble) {
			CobolLanguageServerPlugin.logException(ble.getMessage(), ble);
		}

	}

	/**
	 * Handles lines that end at or before the area start by padding with spaces up to the start
	 * and appending the number. For example, a 60-character line gets 12 spaces and then an
	 * 8-digit number at column 72, and an empty line gets a left-area number directly.
	 */
	private void computeReplaceBuffer2(int startIndex, int lineByteLength, int lineLength, int i, String seqnum, Document doc, StringBuilder replaceBuffer) {
		int amountOfSpacesToAdd = startIndex - lineByteLength;
		StringBuilder replacementBuffer = new StringBuilder(amountOfSpacesToAdd);
		for (int j = 0; j < amountOfSpacesToAdd; j++) {
			replacementBuffer.append(" ");
		}
		replacementBuffer.append(seqnum);

		int replaceLoc = 0;
		try {
			replaceLoc = doc.getLineOffset(i) + lineLength;
		} catch (BadLocationException ble) {
			CobolLanguageServerPlugin.logException(ble.getMessage(), ble);
		}
		replaceBuffer.replace(replaceLoc, replaceLoc, replacementBuffer.toString());
	}
	
	private SequenceNumberResponse buildResponse(String uri, Range range, String newDocument) {
		SequenceNumberResponse response = new SequenceNumberResponse();
		response.setUri(uri);
		response.setRange(range);
		response.setNewDocument(newDocument);
		return response;
	}
}
