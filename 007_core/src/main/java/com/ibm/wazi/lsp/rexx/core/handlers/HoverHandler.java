/*
 * Answers hover requests by passing the document URI and position to the shared AST singleton and
 * returning its Hover as is.
 */
package com.ibm.wazi.lsp.rexx.core.handlers;

import com.ibm.wazi.lsp.rexx.core.parser.AST;

import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentPositionParams;

public class HoverHandler {

	public static Hover getHover(TextDocumentPositionParams position) {
		
		String uri = position.getTextDocument().getUri();
		Position pos = position.getPosition();
		
		return AST.getInstance().getHover(uri, pos);
	}
}
