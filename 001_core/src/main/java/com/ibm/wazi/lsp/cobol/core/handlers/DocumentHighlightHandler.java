package com.ibm.wazi.lsp.cobol.core.handlers;

import com.ibm.systemz.cobol.editor.core.parser.CobolASTNodeLocator;
import com.ibm.systemz.cobol.editor.core.parser.CobolParseController;
import com.ibm.systemz.cobol.editor.occurrences.search.CobolSearchQuery;
import com.ibm.systemz.cobol.editor.occurrences.search.SearchMatch;
import com.ibm.wazi.lsp.cobol.core.lsp.COBOLInitializationOptions;
import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.core.feature.FutureTaskExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import lpg.runtime.IAst;
import lpg.runtime.IToken;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.DocumentHighlight;
import org.eclipse.lsp4j.DocumentHighlightKind;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public class DocumentHighlightHandler {

	/**
	 * Entry point for document highlight
	 * 
	 * @param documentUri
	 * @param line
	 * @param col
	 * @param code
	 * @return A list of {@link DocumentHighlight}s for the computed occurrences of
	 *         the symbol under the cursor
	 */
	public List<DocumentHighlight> computeOccurrences(String documentUri, int line, int col,
			String[] includeFileExtensions, CancelChecker code) {
		// Copybooks never get highlights, and the check runs before waiting on any parse.
		if (Validator.isCopybook(documentUri, includeFileExtensions)) {
			return Arrays.asList();
		}
		DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
		// Blocks until a parse is available; with no AST there is nothing to search, so the result
		// is an empty list.
		CobolParseController cpc = dh.awaitCobolParseController(documentUri, code);
		IAst astRoot = (IAst) cpc.getCurrentAst();
		if (astRoot == null) {
			return Arrays.asList();
		}
		Document doc = dh.getDocument(documentUri);
		CobolASTNodeLocator loc = new CobolASTNodeLocator(documentUri);
		// The locator works on character offsets, so the LSP line and column are turned into an
		// offset in the stored document first.
		IAst selectedNode = (IAst) loc.findNode(astRoot, Utils.toOffset(doc, line, col));
		code.checkCanceled();
		if (selectedNode != null) {
			SearchMatch[] matches = new SearchMatch[0];
			CobolSearchQuery query = new CobolSearchQuery(selectedNode);
			try {
				IProgressMonitor monitor = new NullProgressMonitor();
				// The version is read before the search starts, and keepRunning is built from it
				// so that the executor can stop the search once that version is no longer current.
				BooleanSupplier keepRunning = dh.sameVersion(documentUri, dh.getVersion(documentUri));
				matches = FutureTaskExecutor.supply(() -> query.search(astRoot, monitor), code, monitor, keepRunning);
			} catch (NullPointerException err) {
				return Arrays.asList();
			}
			return convertToHighlight(matches);
		}
		return Arrays.asList();
	}

	/**
	 * Helper method to convert the returned array of {@link SearchMatch}
	 * representing occurrences into an LSP-compliant list of
	 * {@link DocumentHighlight}
	 * 
	 * @param matches
	 * @return the list of highlights
	 */
	private List<DocumentHighlight> convertToHighlight(SearchMatch[] matches) {
		List<DocumentHighlight> result = new ArrayList<DocumentHighlight>();
		// Null matches give an empty list.
		if (matches == null) {
			return result;
		}
		for (SearchMatch match : matches) {
			DocumentHighlightKind kind = null;
			// READ and WRITE map to the kinds of the same name; every other match type is plain
			// Text.
			switch (match.getMatchType()) {
			case READ:
				kind = DocumentHighlightKind.Read;
				break;
			case WRITE:
				kind = DocumentHighlightKind.Write;
				break;
			default:
				kind = DocumentHighlightKind.Text;
				break;
			}
			IToken token = match.getToken();
			// Token lines and columns are shifted down by one to LSP's 0-based positions. The end
			// column is kept as is, so it becomes an exclusive end: a token on line 5 spanning
			// columns 8 to 12 gives (4,7) to (4,12).
			Position start = new Position(token.getLine() - 1, token.getColumn() - 1);
			Position end = new Position(token.getEndLine() - 1, token.getEndColumn());
			DocumentHighlight highlight = new DocumentHighlight(new Range(start, end), kind);
			result.add(highlight);
		}
		return result;
	}

	/**
	 * Handles a document highlight request for the given text position
	 * 
	 * @param params
	 * @param options
	 * @param code
	 * @return the list of highlight for all occurrences
	 */
	public List<DocumentHighlight> documentHighlight(TextDocumentPositionParams params,
			COBOLInitializationOptions options, CancelChecker code) {
		String uri = params.getTextDocument().getUri();
		Position position = params.getPosition();
		int line = position.getLine();
		int character = position.getCharacter();
		// The LSP position is passed through unchanged; the offset conversion happens in
		// computeOccurrences.
		return computeOccurrences(uri, line, character, options.getIncludeFileExtensions(), code);
	}
}
