/*
 * Turns a diagnostic into a quick-fix code action. A lazily created singleton holds a map from
 * diagnostic code to action title. The static entry point reads the diagnostic's code, which may
 * be a string or an integer, and returns null unless the code has a registered title. For a
 * registered code, it builds a workspace edit that inserts text at the diagnostic's start.
 */
package com.ibm.wazi.lsp.hlasm.core.handlers;

import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.hlasm.core.parser.DiagnosticFactory;
import com.ibm.wazi.lsp.hlasm.core.parser.HLASMConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.CodeActionKind;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ResourceOperation;
import org.eclipse.lsp4j.SnippetTextEdit;
import org.eclipse.lsp4j.TextDocumentEdit;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

public final class CodeActionFactory {

	private static CodeActionFactory instance;

	/**
	 * Maps a diagnostic code to the title shown for its fix. A code missing from this map never
	 * yields an action.
	 */
	private final Map<Integer, String> messages;

	private CodeActionFactory() {
		this.messages = new HashMap<>();
		setMessages();
	}

	/**
	 * Only the continuation-spaces warning is registered, so it is the only diagnostic that can
	 * get a code action.
	 */
	private void setMessages() {
		messages.put(DiagnosticFactory.HLASMDiagnostic.SPACES_CONTINUATION_WARNING.getValue(),
				"Columns to the left of the continue column must be spaces.");
	}

	private static synchronized CodeActionFactory getInstance() {
		if (instance == null) {
			instance = new CodeActionFactory();
		}
		return instance;
	}

	/**
	 * Returns null whenever no fix applies: there is no code, a string code is not an integer, or
	 * the code has no title. Callers must handle null.
	 */
	public static synchronized CodeAction of(Diagnostic diagnostic, String uri) {

		Map<Integer, String> messages = getInstance().messages;

		int diagnosticCode = 0;
		Either<String, Integer> code = diagnostic.getCode();
		if (code == null) {
			return null; // This code action is associated with a diagnostic, if no diagnostic code then no
							// codeaction
		}
		if (code.isRight()) {
			diagnosticCode = code.getRight();
		} else {
			try {
				diagnosticCode = Integer.parseInt(code.getLeft());
			} catch (NumberFormatException e) {
				LanguageServerPlugin.logException(e.getMessage(), e);
				return null;
			}
		}

		if (!messages.containsKey(diagnosticCode)) {
			return null;
		}

		CodeAction action = new CodeAction();
		List<Either<TextEdit, SnippetTextEdit>> edits = new ArrayList<>();
		List<Either<TextDocumentEdit, ResourceOperation>> textDocEdits = new ArrayList<>();

		action.setTitle(messages.get(diagnosticCode));

		// The integer code is used as an index into the enum's values() array, so it selects a
		// constant by position.
		switch (DiagnosticFactory.HLASMDiagnostic.values()[diagnosticCode]) {
		case SPACES_CONTINUATION_WARNING:
			Position start = diagnostic.getRange().getStart();
			// The range starts and ends at the same position, so the edit inserts the continuation
			// spaces at the diagnostic's start without replacing anything.
			edits.add(Either.forLeft(new TextEdit(new Range(start, start), HLASMConstants.CONTINUATION_SPACES)));
			TextDocumentEdit textDocEdit = buildTextDocumentEdit(uri, edits);
			textDocEdits.add(Either.forLeft(textDocEdit));
			WorkspaceEdit workspaceEdit = new WorkspaceEdit(textDocEdits);
			action.setEdit(workspaceEdit);
			action.setKind(CodeActionKind.QuickFix);
			break;
		default:
			return null;
		}

		return action;
	}

	private static TextDocumentEdit buildTextDocumentEdit(String uri, List<Either<TextEdit, SnippetTextEdit>> edits) {
		// A null version means the edit is not tied to a particular document version.
		return new TextDocumentEdit(new VersionedTextDocumentIdentifier(uri, null), edits);
	}

}
