package com.ibm.wazi.lsp.hlasm.core.handlers;

import com.ibm.wazi.lsp.hlasm.core.lsp.HLASMSettings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

public class CodeActionHandler {

	public static List<Either<Command, CodeAction>> getCodeAction(CodeActionParams params, CancelChecker code) {
		String uri = params.getTextDocument().getUri();
		List<Either<Command, CodeAction>> actions = new ArrayList<>();
		if (code.isCanceled())
			return actions;

		List<Diagnostic> diagnostics = params.getContext().getDiagnostics();

		// No code actions are returned for IDz.
		if (!HLASMSettings.isIDz()) {
			// build code actions for reported diagnostics.
			for (Diagnostic diagnostic : diagnostics) {
				// A diagnostic gets an entry only when CodeActionFactory.of returns an action for
				// it.
				CodeAction action = CodeActionFactory.of(diagnostic, uri);
				if (action != null)
					actions.add(Either.forRight(action));
			}

			// Throws if the request was cancelled meanwhile, so the list is not sent.
			code.checkCanceled();
			return actions;
		}

		return new ArrayList<>();
	}

}
