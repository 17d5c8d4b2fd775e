/*
 * Builds a control flow graph for an open PL/I document and returns it as JSON text. The AST is
 * produced on the server's virtual-thread executor via getAst, and the wait is capped at ten
 * seconds; the graph builder then runs on the calling thread. A disabled feature or a wrong
 * argument count yields a JSON "result" message. An unknown document, a timeout, a failed parse or
 * an interruption yields null.
 */
package com.ibm.wazi.lsp.pli.core.commands;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ibm.systemz.pl1.editor.core.parser.Ast.ASTNode;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.pli.core.feature.controlflow.BasicProgramControlFlowBuilder;
import com.ibm.wazi.lsp.pli.core.feature.controlflow.ControlFlowResult;
import com.ibm.wazi.lsp.pli.core.handlers.DocumentsHandler;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Builds the program control flow graph for a PL/I document.
 */
public class PLIProgramControlFlowCommand extends PliCommand {

	@Override
	public String execCommand(List<Object> args) {

		JsonObject jsonResponse = new JsonObject();
		Gson gson = new Gson();

		if(!isFeatureEnabled("ControlFlowGraph")) {
			jsonResponse.addProperty("result", notEnabledMessage("ControlFlowGraph"));
			return gson.toJson(jsonResponse);
		}

		if (args.size() != 1) {
			jsonResponse.addProperty("result", "Incorrect number of arguments, please make sure exactly 1 argument is sent");
			return gson.toJson(jsonResponse);
		}

		String uri = getUri(args.get(0).toString());
		DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
		// getAst returns null for an unknown document, so this check keeps future.get from
		// throwing NullPointerException.
		if (dh.getDocument(uri) == null) {
			return null;
		}

		Future<ASTNode> future = getAst(uri);

		try {
			// The wait is bounded so a slow parse cannot block the command indefinitely.
			ASTNode astNode = future.get(10, TimeUnit.SECONDS);
			ControlFlowResult graphResult = BasicProgramControlFlowBuilder.generate(uri, astNode);
			return gson.toJson(graphResult);
		} catch (TimeoutException e) {
			// On timeout, cancel(true) interrupts the parsing task so it stops occupying the
			// executor.
			future.cancel(true);
			LanguageServerPlugin.logException(e.getMessage(), e);
		} catch (ExecutionException e) {
			LanguageServerPlugin.logException(e.getMessage(), e);
		} catch (InterruptedException e) {
			LanguageServerPlugin.logException(e.getMessage(), e);
			// The interrupt flag is restored so code further up the stack still sees the
			// interruption.
			Thread.currentThread().interrupt();
		}
		return null;
	}
	
	@Override
	public String getCommandId() {
		return "pl1.program.control.flow";
	}

	@Override
	public String getCommandTitle() {
		return "program control flow";
	}
	
}
