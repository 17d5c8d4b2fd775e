/*
 * Builds the LSP text edits that format a COBOL document or a range of it. Both public entry
 * points hand a rebuilt params object to the private formatting method, with no range or with the
 * request range. That method fetches the open document and parses it with a new controller. It
 * then runs capitalization and then indentation over a character region, and converts each Eclipse
 * ReplaceEdit to a line and character range. Last, it may add one edit that trims trailing blank
 * lines.
 */
package com.ibm.wazi.lsp.cobol.core.handlers;

import com.ibm.systemz.cobol.editor.core.parser.CobolParseController;
import com.ibm.systemz.cobol.formatter.CobolCapitalizationFormatter;
import com.ibm.systemz.cobol.formatter.CobolFormattingPreferences;
import com.ibm.systemz.cobol.formatter.CobolIndentationFormatter;
import com.ibm.systemz.cobol.formatter.CopybookCapitalizationFormatter;
import com.ibm.systemz.cobol.formatter.parse.CobolTextStylingHelper;
import com.ibm.systemz.common.editor.cache.CharsetEncoding;
import com.ibm.systemz.common.formatter.ITextStylingHelper;
import com.ibm.wazi.lsp.cobol.core.CobolLanguageServer;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.internal.resources.Resource;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.Region;
import org.eclipse.lsp4j.DocumentFormattingParams;
import org.eclipse.lsp4j.DocumentRangeFormattingParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;
import org.eclipse.lsp4j.util.Ranges;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

public class DocumentFormatHandler {

	/**
	 * Every member is static, so an instance is never needed.
	 */
	private DocumentFormatHandler() {
		throw new IllegalStateException("Do not create instances."); //$NON-NLS-1$
	}
	
	private static List<TextEdit> formatting(DocumentFormattingParams params, String[] includeFileExtensions,
            Range range,
			CancelChecker code) {
		final List<TextEdit> response = new ArrayList<>();
		// Cancellation before any work returns an empty list; the later check throws instead.
		if (code.isCanceled())
			return response;

		final String uri = params.getTextDocument().getUri();
		final Document doc = DocumentsHandler.getDocumentsHandler().getDocument(uri);

		// If no workspace resource can be made from the URI, only the trailing-line trim is
		// returned. Range formatting returns the trim only when the range holds it.
		final IResource editResource = makeEditResource(uri);
		if (editResource != null) {
			final CobolParseController cpc = getParseController(uri, editResource);
			// Copybooks are parsed without resolving includes, and the copybook flag also makes
			// capitalization choose the copybook formatter.
			if (Validator.isCopybook(uri, includeFileExtensions)) {
				cpc.setCopybook(true);
				cpc.setResolve(false);
			}
			// The formatters read tokens and AST from this controller, so the parse must finish
			// before either of them runs.
			cpc.parse(doc.get(), new NullProgressMonitor());

			try {
			    int startIndex;
			    int formatLength;
			    if (range == null) {
			        startIndex = 0;
			        formatLength = doc.getLength();
			    } else {
			        startIndex = doc.getLineOffset(range.getStart().getLine()) + range.getStart().getCharacter();
			        formatLength = doc.getLineOffset(range.getEnd().getLine()) + range.getEnd().getCharacter() - startIndex;
			    }

				// Both formatters work on the same unchanged document text, so the positions in
				// both lists refer to the original text.
				response.addAll(capitalization(doc, editResource, cpc, startIndex, formatLength));
				response.addAll(indentation(doc, editResource, cpc, startIndex, formatLength));
			} catch (BadLocationException e) {
                LanguageServerPlugin.logException(e.getMessage(), e);
			}
		}

		final TextEdit trimEdit = trimTrailingLines(doc);
		// In range formatting the trim edit is kept only when the whole of it lies inside the
		// requested range.
		if (trimEdit != null && (range == null || Ranges.containsRange(range, trimEdit.getRange()))) {
			response.add(trimEdit);
		}
		code.checkCanceled();
		return response;
	}

	public static List<TextEdit> formatting(DocumentFormattingParams params, String[] includeFileExtensions,
			CancelChecker code) {
		DocumentFormattingParams p = new DocumentFormattingParams(params.getTextDocument(), params.getOptions());

		return formatting(p, includeFileExtensions, null, code);
	}
	
	public static List<TextEdit> rangeFormatting(DocumentRangeFormattingParams params, String[] includeFileExtensions,
            CancelChecker code) {
	    DocumentFormattingParams p = new DocumentFormattingParams(params.getTextDocument(), params.getOptions());

	    return formatting(p, includeFileExtensions, params.getRange(), code);
	}

	private static TextEdit trimTrailingLines(Document doc) {
		TextEdit edit = null;
		try {
			int lastLine = doc.getNumberOfLines() - 1;
			int lastLineLength = doc.getLineLength(lastLine);
			String lastLineText = doc.get(doc.getLineOffset(lastLine), lastLineLength);
			lastLineText = lastLineText.trim();
			if (lastLineText.length() == 0) {
				int lastEmptyLine = lastLine;
				int prevLine = lastEmptyLine;
				if (lastEmptyLine > 0) {
					do {
						prevLine--;
						lastLineLength = doc.getLineLength(prevLine);
						String nonTrimText = doc.get(doc.getLineOffset(prevLine), lastLineLength);
						lastLineText = nonTrimText.trim();
						// Line length is reset to where the trimmed text ends, so trailing spaces
						// and the line delimiter of that line fall inside the deleted range.
						lastLineLength = nonTrimText.indexOf(lastLineText) + lastLineText.length();
					} while (lastLineText.length() == 0 && prevLine > 0);
				}
				int lastNonEmptyLine = prevLine;
				edit = new TextEdit(
						new Range(new Position(lastNonEmptyLine, lastLineLength),
								new Position(lastEmptyLine, doc.getLineLength(lastEmptyLine))),
						""); //$NON-NLS-1$
			}
		} catch (BadLocationException e) {
		    LanguageServerPlugin.logException(e.getMessage(), e);
		}
		return edit;
	}

	private static List<TextEdit> capitalization(Document doc, IResource editResource, CobolParseController cpc,
            int startIndex, int formatLength) {
		List<TextEdit> capitalizationEdits = new ArrayList<>();
		try {
			// The region is in character offsets; with no range it covers the whole document from
			// offset 0.
			Region region = new Region(startIndex, formatLength);

			CobolFormattingPreferences prefs = new CobolFormattingPreferences(false);
			ITextStylingHelper colorHelper = new CobolTextStylingHelper();
			CharsetEncoding encodingCache = new CharsetEncoding("UTF-8");
			// The formatter adds its replacements as children of this root edit, and they are
			// converted to LSP edits once it returns.
			MultiTextEdit rootEdit = new MultiTextEdit();
			if (cpc.isCopybook())
				CopybookCapitalizationFormatter.capitalizeRegion(doc, region, rootEdit, new NullProgressMonitor(), cpc,
						prefs, colorHelper, encodingCache);
			else
				CobolCapitalizationFormatter.capitalizeRegion(doc, region, rootEdit, new NullProgressMonitor(), cpc,
						editResource, prefs, colorHelper, encodingCache);
			capitalizationEdits.addAll(convertMultiTextEditToTextEdit(rootEdit, doc));
		} catch (BadLocationException e) {
		    LanguageServerPlugin.logException(e.getMessage(), e);
		}
		return capitalizationEdits;
	}

	private static List<TextEdit> indentation(Document doc, IResource editResource, CobolParseController cpc,
			int startIndex, int formatLength) {
		List<TextEdit> indentationEdits = new ArrayList<>();
		try {
			Region region = new Region(startIndex, formatLength);

			CobolFormattingPreferences prefs = new CobolFormattingPreferences(false);
			MultiTextEdit rootEdit = new MultiTextEdit();
			CobolIndentationFormatter.indentRegion(doc, region, rootEdit, new NullProgressMonitor(), cpc, editResource,
					prefs);
			indentationEdits.addAll(convertMultiTextEditToTextEdit(rootEdit, doc));
		} catch (BadLocationException e) {
		    LanguageServerPlugin.logException(e.getMessage(), e);
		}
		return indentationEdits;
	}

	/**
	 * Builds a workspace file handle from the URI path after Utils.handleDebugUri. It returns null
	 * only when the URI cannot be parsed, and formatting then gives just the trim edit.
	 */
	private static IResource makeEditResource(String uri) {
		Resource resource = null;
		try {
			Workspace ws = (Workspace) ResourcesPlugin.getWorkspace();
			resource = ws.newResource(new Path(new URI(Utils.handleDebugUri(uri)).getPath()), IResource.FILE);
		} catch (URISyntaxException e) {
            LanguageServerPlugin.logException(e.getMessage(), e);
		}
		return resource;
	}

	/**
	 * A separate controller is built for formatting. The one held by DocumentsHandler is awaited
	 * only so its compiler options can be copied. The code page is set before initialize, and only
	 * when the document has a non-empty one.
	 */
	private static CobolParseController getParseController(String uri, IResource editResource) {
		final CobolParseController existingController = DocumentsHandler.getDocumentsHandler().awaitCobolParseController(uri, null);

		final CobolParseController cpc = new CobolParseController();
		String codePage = DocumentsHandler.getDocumentsHandler().getCodePage(uri);
		if (codePage != null && !codePage.isEmpty())
			cpc.setSourceCodepage(codePage, null);
		cpc.setPropertyGroupCompilerOptions(existingController.getPropertyGroupCompilerOptions());
		cpc.initialize(editResource.getFullPath(), editResource.getProject(), new ParseMessageHandler(CobolLanguageServer.getInstance().getClient(), uri));
		return cpc;
	}

	/**
	 * Only direct ReplaceEdit children are converted; other edit types are skipped. For example,
	 * offset 107 with length 5, on a line that starts at 100, becomes (2,7)-(2,12). A position
	 * that cannot be mapped is logged, and that edit is dropped.
	 */
	private static List<TextEdit> convertMultiTextEditToTextEdit(MultiTextEdit edit, Document doc) {
		List<TextEdit> edits = new ArrayList<>();
		for (org.eclipse.text.edits.TextEdit e : edit.getChildren()) {
			if (e instanceof ReplaceEdit re) {
				try {
					int startLine = doc.getLineOfOffset(re.getOffset());
					int startIndex = re.getOffset() - doc.getLineOffset(startLine);
					int endLine = doc.getLineOfOffset(re.getOffset() + re.getLength());
					int endIndex = re.getOffset() + re.getLength() - doc.getLineOffset(endLine);
					Position start = new Position(startLine, startIndex);
					Position end = new Position(endLine, endIndex);

					edits.add(new TextEdit(new Range(start, end), re.getText()));
				} catch (BadLocationException exception) {
	                LanguageServerPlugin.logException(exception.getMessage(), exception);
				}
			}
		}
		return edits;
	}
}
