package com.ibm.wazi.lsp.common.core.sync;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * Creates insert, delete and replace edits.
 *
 */
public class TextDocumentEditFactory {

	private TextDocumentEditFactory() {
		throw new IllegalStateException("Do not create instances.");
	}

	public static TextEdit convertTextEdit(org.eclipse.lsp4j.TextEdit edit, Document document) {
		Range range = edit.getRange();
		return getTextEdit(edit.getNewText(), getRangeOffset(document, range), getRangeLength(document, range));
	}

	/**
	 * Zero length always gives an insert, even when the text is empty. Otherwise, empty text
	 * deletes and any other text replaces.
	 */
	public static TextEdit getTextEdit(String text, int offset, int length) {
		TextEdit cmd;
		if (length == 0) {
			cmd = new InsertEdit(offset, text);
		} else if (text.isEmpty()) {
			cmd = new DeleteEdit(offset, length);
		} else {
			cmd = new ReplaceEdit(offset, length, text);
		}
		return cmd;
	}

	public static int getRangeOffset(Document document, Range range) {
		int offset = 0;
		// A null range stands for the whole document: offset 0 here and document.getLength() as
		// the length.
		if (range == null) {
			return offset;
		}

		int startLine = range.getStart().getLine();
		int startCharacter = range.getStart().getCharacter();
		try {
			// If line 2 starts at offset 10 and the character is 4, the offset is 14. A line past
			// the end stands for the end of the document.
			offset = document.getLineOffset(startLine) + startCharacter;
		} catch (BadLocationException ex) {
			offset = document.getLength();
		}
		return offset;
	}

	public static int getRangeLength(Document document, Range range) {
		int rangeLength = document.getLength();
		if (range == null) {
			return rangeLength;
		}

		Position start = range.getStart();
		Position end = range.getEnd();
		try {
			int startLineOffset = document.getLineOffset(start.getLine());
			int startLineCharacterOffset = startLineOffset + start.getCharacter();
			int endLineOffset = document.getLineOffset(end.getLine());
			int endLineCharacterOffset = endLineOffset + end.getCharacter();
			// Start (0,2) gives offset 2. End (1,3), with line 1 at offset 8, gives 11, so the
			// length is 9. A line past the end stands for the end of the document.
			rangeLength = endLineCharacterOffset - startLineCharacterOffset;
		} catch (BadLocationException ex) {
			rangeLength = document.getLength() - getRangeOffset(document, range);
		}
		return rangeLength;
	}
}
