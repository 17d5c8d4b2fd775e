/*
 * Turns one LSP diagnostic into quick-fix code actions. It recovers the integer error code and the
 * error arguments stored on the diagnostic, then asks each registered quick-fix generator for the
 * language that handles that code. The resulting offset-based edits are converted into LSP text
 * edits. Subclasses supply the parse controller, the document and the language key that selects
 * the generators. Offsets from generators are turned into ranges through that same document, so it
 * must match the text the diagnostic was computed on.
 */
package com.ibm.wazi.lsp.common.core.handlers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.ibm.systemz.common.editor.parse.SectionedParseController;
import com.ibm.systemz.common.quickfix.Edit;
import com.ibm.systemz.common.quickfix.IQuickFixGenerator;
import com.ibm.systemz.common.quickfix.IssueContext;
import com.ibm.systemz.common.quickfix.QuickFix;
import com.ibm.systemz.common.quickfix.QuickFixGeneratorManager;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.CodeActionKind;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

/**
 * Defines a CodeActionFactory that is based on a source parser implemented
 * using the LPG parser generator.
 * 
 */
public abstract class LPGCodeActionFactory {

	protected abstract SectionedParseController<?> getParseController(String fileUri);

	protected abstract Document getDocument(String fileUri);
	
	protected abstract String getLanguage();
	
	/**
	 * Synchronized, so concurrent requests on one factory run one at a time. Returns an empty list
	 * in four cases: the code is missing or not numeric, no error arguments are attached, the
	 * language has no generator for the code, or the range cannot be mapped to an offset and
	 * length.
	 */
	public synchronized List<Either<Command, CodeAction>> of(Diagnostic diagnostic, String fileUri) {
		int diagnosticCode = 0;
		Either<String, Integer> code = diagnostic.getCode();
		if (code == null) {
		    return Collections.emptyList(); 
		}

		if (code.isRight()) {
			diagnosticCode = code.getRight();
		} else {
			// A string code such as "12" becomes 12, while a code like "E12" throws and the
			// diagnostic is skipped.
			try {
				diagnosticCode = Integer.parseInt(code.getLeft());
			} catch (NumberFormatException e) {
				// Non-integer error codes are not supported here, so just skip them
				LanguageServerPlugin.logInfo("Ignoring diagnostic with non-integer code: " + code.getLeft());
				return Collections.emptyList();
			}
		}

		String[] errorInfo = null;

		// LPGParseMessageHandler attaches the error arguments as a String[]. After a JSON round
		// trip through the client the same data arrives as a JsonArray, so both forms are accepted
		// and any other form yields no actions.
		Object data = diagnostic.getData();
		if (data instanceof JsonArray) {
			JsonArray jsonArray = (JsonArray) data;
			errorInfo = new Gson().fromJson(jsonArray, String[].class);
		}
		else if (data instanceof String[]) {
			errorInfo = (String[]) data;
		}

		if (errorInfo == null || !QuickFixGeneratorManager.supportedErrorCodes(getLanguage()).contains(diagnosticCode)) {
			return Collections.emptyList(); 
		}

		SectionedParseController<?> parseController = getParseController(fileUri);
		Document doc = getDocument(fileUri);
		int[] offsetAndLength = Utils.toOffsetAndLength(diagnostic.getRange(), doc);

		if (offsetAndLength.length != 2) {
			// unable to detect diagnostic offset and length
			return Collections.emptyList();
		}

		List<QuickFix> quickFixes = new ArrayList<>();

		// Only generators that list this code contribute. Each gets the same issue context, and
		// their fixes are concatenated in generator order.
		for (IQuickFixGenerator fixGenerator : QuickFixGeneratorManager.getGenerators(getLanguage())) {
			if (!fixGenerator.supportedErrorCodes().contains(diagnosticCode)) {
				continue;
			}

			quickFixes.addAll(fixGenerator.generateFixes(new IssueContext(
					doc, diagnosticCode, offsetAndLength[0], offsetAndLength[1], errorInfo),
					parseController));
		}

		List<Either<Command, CodeAction>> codeActions = new ArrayList<>();

		for (QuickFix quickFix : quickFixes) {
			CodeAction codeAction = quickFixToCodeAction(quickFix, diagnostic, doc);
			// quick fixes without edits produce no code action
			if (codeAction != null) {
				codeActions.add(Either.forRight(codeAction));
			}
		}

		return codeActions;
	}

	private static CodeAction quickFixToCodeAction(QuickFix quickFix, Diagnostic diagnostic, Document doc) {
		Map<String, List<Edit>> qFixEdits = quickFix.getEdits();

		if (qFixEdits == null || qFixEdits.isEmpty()) {
			return null;
		}

		CodeAction codeAction = new CodeAction(quickFix.getTitle());
		codeAction.setEdit(toWorkspaceEdit(qFixEdits, doc));
		// Every converted fix is marked preferred and tied to the single diagnostic it came from.
		codeAction.setIsPreferred(true);
		codeAction.setKind(CodeActionKind.QuickFix);
		codeAction.setDiagnostics(Collections.singletonList(diagnostic));
		return codeAction;
	}

	/**
	 * Keys of the edit map are used unchanged as the URIs of the workspace edit. Every edit,
	 * whatever its key, is converted to a range with the one document passed in.
	 */
	private static WorkspaceEdit toWorkspaceEdit(Map<String, List<Edit>> qFixEdits, Document doc) {
		Map<String, List<TextEdit>> changes = new HashMap<>();
		for (Map.Entry<String, List<Edit>> entry : qFixEdits.entrySet()) {
			String uri = entry.getKey();
			changes.put(uri, editsToFileEdits(entry.getValue(), doc));
		}

		if (changes.isEmpty()) {
			return null;
		}

		return new WorkspaceEdit(changes);
	}

	private static List<TextEdit> editsToFileEdits(List<Edit> qFixEdits, Document doc) {
		List<TextEdit> result = new ArrayList<>();
		for (Edit qFixEdit : qFixEdits) {
			result.add(editToFileEdit(qFixEdit, doc));
		}
		return result;
	}

	/**
	 * The generator's offset and length are resolved to line and column positions against doc, and
	 * the new text is carried over as is.
	 */
	private static TextEdit editToFileEdit(Edit edit, Document doc) {
		return new TextEdit(Utils.toRange(doc, edit.getOffset(), edit.getLength()), edit.getNewText());
	}

}
