/*
 * Collects code actions for a selection in two passes. First, each registered PL/I command of type
 * code action or both that accepts the selected range becomes a plain command. Then each
 * diagnostic whose range contains the selection adds the factory's fixes. Cancellation is checked
 * before, during and after the command pass.
 */
package com.ibm.wazi.lsp.pli.core.handlers;

import com.ibm.wazi.lsp.common.core.CommandType;
import com.ibm.wazi.lsp.common.core.ICommand;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.util.Ranges;

public class CodeActionHandler {

	/**
	 * All members are static, so construction is blocked.
	 */
	private CodeActionHandler() {
		// DO NOTHING
	};

	public static List<Either<Command, CodeAction>> getCodeActionCommands(CodeActionParams params, CancelChecker code) {

		List<Either<Command, CodeAction>> actions = new ArrayList<>();

		if (code.isCanceled())
			return actions;

		List<ICommand> commandLst = PLICommandHandler.getCommands();
		for (ICommand cmd : commandLst) {
			if ((cmd.getType() == CommandType.CODEACTION || cmd.getType() == CommandType.BOTH)
					&& cmd.isValidSelection(params.getTextDocument().getUri(), params.getRange())) {
				String cmdId = cmd.getCommandId();
				Command command = new Command(cmd.getCommandTitle(), cmdId, cmd.getArguments(params));
				actions.add(Either.forLeft(command));
			}
			code.checkCanceled();
		}
		List<Diagnostic> diagnostics = params.getContext().getDiagnostics();
		for (Diagnostic diagnostic : diagnostics) {
			// A diagnostic qualifies only if it encloses the whole requested range; a selection
			// reaching past a diagnostic's end gets no fixes from it.
			if (Ranges.containsRange(diagnostic.getRange(), params.getRange())) {
				actions.addAll(new CodeActionFactory().of(diagnostic, params.getTextDocument().getUri()));
			}
		}
		code.checkCanceled();
		return actions;
	}
}
