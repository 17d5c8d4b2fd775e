/*
 * Plain stand-in for the COBOL indentation formatter. It needs the parser's tree, which the
 * stand-in parser does not build, so it adds no edit.
 */
package com.ibm.systemz.cobol.formatter;

import com.ibm.systemz.cobol.editor.core.parser.CobolParseController;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.text.edits.MultiTextEdit;

public final class CobolIndentationFormatter {

	private CobolIndentationFormatter() {
	}

	public static void indentRegion(IDocument doc, IRegion region, MultiTextEdit rootEdit, IProgressMonitor monitor,
			CobolParseController controller, IResource resource, CobolFormattingPreferences prefs)
			throws BadLocationException {
	}
}
