/*
 * Answers completion requests by handing the document URI and cursor position from the request to
 * the shared AST singleton, and returns its list or completion list unchanged.
 */
package com.ibm.wazi.lsp.rexx.core.handlers;

import com.ibm.wazi.lsp.rexx.core.parser.AST;

import java.util.List;

import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

public class CodeCompletionHandler {

	public static Either<List<CompletionItem>, CompletionList> getCodeCompletion(CompletionParams params) {
		
		String uri = params.getTextDocument().getUri();
		Position position = params.getPosition();
		
		return AST.getInstance().getCodeCompletion(uri, position);
	}
}
