/*
 * Answers document-highlight requests. It finds the syntax node under the cursor, runs a PL/I
 * reference search for it over the current tree, and turns each match into a read, write or text
 * highlight. Include files, a missing tree, no node at the offset, or a NullPointerException
 * during the search all give an empty list. The search runs through a future-task executor that
 * receives the cancel checker and a document-version check.
 */
package com.ibm.wazi.lsp.pli.core.handlers;

import com.ibm.systemz.pl1.editor.core.parser.Pl1ASTNodeLocator;
import com.ibm.systemz.pl1.editor.core.parser.Pl1ParseController;
import com.ibm.systemz.pl1.editor.core.search.PL1OccurrenceMatch;
import com.ibm.systemz.pl1.editor.core.search.PL1ReferenceSearch;
import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.core.feature.FutureTaskExecutor;
import com.ibm.wazi.lsp.pli.core.lsp.PL1InitializationOptions;

import java.lang.ref.WeakReference;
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
import org.eclipse.lsp4j.DocumentHighlightParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public class DocumentHighlightHandler {

	private List<? extends DocumentHighlight> computeOccurrences(String uri, int line, int column,
			String[] includeFileExtensions, CancelChecker code) {
		// Omit doing this for include files
		if (Validator.isIncludeFile(uri, includeFileExtensions)) {
			return new ArrayList<>();
		}
		DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
		Pl1ParseController ppc = dh.awaitPl1ParseController(uri, code);
		IAst astRoot = (IAst) ppc.getCurrentAst();

		if (astRoot == null) {
			return Arrays.asList();
		}

		Document doc = dh.getDocument(uri);
		// The node locator works on character offsets, so the LSP line and character are converted
		// against the current document text.
		int offset = Utils.toOffset(doc, line, column);

		IAst selectedNode = (IAst) new Pl1ASTNodeLocator(uri).findNode(astRoot, offset);
		code.checkCanceled();

		if (selectedNode != null) {

			PL1OccurrenceMatch[] matches = new PL1OccurrenceMatch[0];

			WeakReference<IAst> selectedNodeReference = new WeakReference<>(selectedNode);
			PL1ReferenceSearch query = new PL1ReferenceSearch(selectedNodeReference);

			try {
				IProgressMonitor monitor = new NullProgressMonitor();
				// keepRunning compares the document against the version read here and is handed to
				// the executor together with the cancel checker.
				BooleanSupplier keepRunning = dh.sameVersion(uri, dh.getVersion(uri));
				matches = FutureTaskExecutor.supply(() -> query.run(monitor, astRoot), code, monitor, keepRunning);
			} catch (NullPointerException e) {
				return Arrays.asList();
			}
			return convertToHighlight(matches);
		} else {
			return Arrays.asList();
		}
	}

	private List<? extends DocumentHighlight> convertToHighlight(PL1OccurrenceMatch[] occurances) {
		List<DocumentHighlight> result = new ArrayList<>();
		// A null result from the search yields no highlights instead of an error.
		if (occurances == null) {
			return result;
		}
		for (PL1OccurrenceMatch occurance : occurances) {
			DocumentHighlightKind kind = null;
			switch (occurance.getMatchType()) {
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
			IToken token = occurance.getToken();
			Position start = new Position(token.getLine() - 1, token.getColumn() - 1);
			Position end = new Position(token.getEndLine() - 1, token.getEndColumn());

			DocumentHighlight highlight = new DocumentHighlight(new Range(start, end), kind);
			result.add(highlight);
		}
		return result;
	}

	public List<? extends DocumentHighlight> documentHighlight(DocumentHighlightParams params,
			PL1InitializationOptions pl1LanguageServerInitializationOptions, CancelChecker code) {
		return computeOccurrences(params.getTextDocument().getUri(), params.getPosition().getLine(),
				params.getPosition().getCharacter(), pl1LanguageServerInitializationOptions.getIncludeFileExtensions(),
				code);
	}

}
