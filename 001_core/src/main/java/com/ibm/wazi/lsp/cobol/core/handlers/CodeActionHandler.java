/*
 * Builds a code action response in two stages. Plug-in commands of type CODEACTION or BOTH that
 * accept the selected range become plain LSP Commands. Then every diagnostic whose range contains
 * the selection adds the actions CodeActionFactory builds for it. Cancellation is checked before
 * starting, after each plug-in command and at the end.
 */
package com.ibm.wazi.lsp.cobol.core.handlers;

import com.ibm.wazi.lsp.common.core.CommandType;
import com.ibm.wazi.lsp.common.core.ICommand;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.util.Ranges;

/**
 * Provides code action commands and diagnostic code actions for a request.
 */
public class CodeActionHandler {

	/**
	 * Only static methods are used, so instances are not created.
	 */
	private CodeActionHandler() {
	}

	/**
	 * Fetch all code Action commands defined in each plug-in
	 *
	 * @param params
	 * @return List<Command>
	 */
	public static List<Either<org.eclipse.lsp4j.Command, CodeAction>> getCodeActionCommands(CodeActionParams params,
			CancelChecker code) {
		List<Either<org.eclipse.lsp4j.Command, CodeAction>> actions = new ArrayList<>();

		if (code.isCanceled()) {
			return actions;
		}

		List<ICommand> commandLst = CobolCommandHandler.getCommands();
		for (ICommand cmd : commandLst) {

			if ((cmd.getType() == CommandType.CODEACTION || cmd.getType() == CommandType.BOTH)
					&& cmd.isValidSelection(params.getTextDocument().getUri(), params.getRange())) {

				String cmdId = cmd.getCommandId();
				org.eclipse.lsp4j.Command command = new org.eclipse.lsp4j.Command(cmd.getCommandTitle(), cmdId,
						cmd.getArguments(params));
				actions.add(Either.forLeft(command));
			}
			// checkCanceled throws a CancellationException, so a cancelled request returns no
			// partial list.
			code.checkCanceled();
		}

		List<Diagnostic> diagnostics = params.getContext().getDiagnostics();
		for (Diagnostic diagnostic : diagnostics) {
			if (Ranges.containsRange(diagnostic.getRange(), params.getRange())) {
				actions.addAll(new CodeActionFactory().of(diagnostic, params.getTextDocument().getUri()));
			}
		}

		code.checkCanceled();
		return actions;
 	}
}
