/*
 * Plain stand-in for the COBOL capitalization formatter. It needs the parser's tokens, which the
 * stand-in parser does not make, so it adds no edit.
 */
package com.ibm.systemz.cobol.formatter;

import com.ibm.systemz.cobol.editor.core.parser.CobolParseController;
import com.ibm.systemz.common.editor.cache.CharsetEncoding;
import com.ibm.systemz.common.formatter.ITextStylingHelper;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.text.edits.MultiTextEdit;

public final class CobolCapitalizationFormatter {

	private CobolCapitalizationFormatter() {
	}

	public static void capitalizeRegion(IDocument doc, IRegion region, MultiTextEdit rootEdit, IProgressMonitor monitor,
			CobolParseController controller, IResource resource, CobolFormattingPreferences prefs,
			ITextStylingHelper stylingHelper, CharsetEncoding encoding) throws BadLocationException {
	}
}
