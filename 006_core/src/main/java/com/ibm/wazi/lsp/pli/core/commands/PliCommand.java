package com.ibm.wazi.lsp.pli.core.commands;

import com.ibm.systemz.pl1.editor.core.parser.Ast.ASTNode;
import com.ibm.wazi.lsp.common.core.CommandType;
import com.ibm.wazi.lsp.common.core.ICommand;
import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.core.lsp.InitializationOptions;
import com.ibm.wazi.lsp.pli.core.PLILanguageServer;
import com.ibm.wazi.lsp.pli.core.handlers.DocumentsHandler;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.Range;

/**
 * Base for the PL/I commands. Unless overridden, a command has no command type, no code-action
 * arguments, and accepts every selection.
 */
public abstract class PliCommand implements ICommand {
	
	protected static boolean isFeatureEnabled(String featureName) {
		return PLILanguageServer.getInstance().getInitOptions().isFeatureEnabled(featureName);
	}

	protected static String notEnabledMessage(String featureName) {
		return InitializationOptions.notEnabledMessage(featureName);
	}

	/**
	 * Returns one range covering the whole document.
	 */
	public List<Range> getRanges(Document doc) {
		return Collections.singletonList(Utils.toRange(doc));
	}

	@Override
	public CommandType getType() {
		return CommandType.NONE;
	}
	
	@Override
	public List<Object> getArguments(CodeActionParams params) {
		return Collections.emptyList();
	}

	@Override
	public boolean isValidSelection(String uri, Range range) {
		return true;
	}

	/**
	 * URI arguments are normalized here before any document lookup.
	 */
	protected static String getUri(String argument) {
		return Utils.normalizeUri(argument);
	}

	/**
	 * Returns null when no document is held for the URI, so callers check the document first. The
	 * parse wait is submitted to PLILanguageServer.VIRTUAL_THREAD_EXECUTOR, which lets callers
	 * bound it with a Future.get timeout.
	 */
	protected static Future<ASTNode> getAst(String uri) {
		DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
		if (dh.getDocument(uri) == null) { 
			return null; 
		}

		Callable<ASTNode> getASTNode = () -> (ASTNode) dh.awaitPl1ParseController(uri, null).getCurrentAst();
		return PLILanguageServer.VIRTUAL_THREAD_EXECUTOR.submit(getASTNode);
	}

	/**
	 * Extracts and validates the encoding parameter from command arguments.
	 * Defaults to UTF8 if no parameter is provided.
	 * Only accepts UTF8 or ASCII encodings and strips surrounding quotes if present.
	 * 
	 * @param args the command arguments list
	 * @param parameterIndex the index of the encoding parameter in the args list
	 * @return validated encoding string (UTF8 by default, or ASCII/UTF8)
	 * @throws IllegalArgumentException if an invalid encoding is provided
	 */
	protected static String getEncoding(List<Object> args, int parameterIndex) {
		// Default to UTF8 if no encoding parameter provided
		if (args.size() <= parameterIndex) {
			return "UTF8";
		}

		// Extract and clean up the encoding parameter
		String encoding = args.get(parameterIndex).toString().toUpperCase();

		// Strip surrounding quotes if present
		if (encoding.startsWith("\"") && encoding.endsWith("\"")) {
			encoding = encoding.substring(1, encoding.length() - 1);
		}

		// Validate encoding
		if (!"UTF8".equals(encoding) && !"ASCII".equals(encoding)) {
			// Case is folded above, so "utf8" and "\"ascii\"" are accepted, the latter becoming
			// ASCII; "UTF-8" is rejected.
			throw new IllegalArgumentException("Invalid encoding: " + encoding + ". Must be either UTF8 or ASCII");
		}

		return encoding;
	}
}
