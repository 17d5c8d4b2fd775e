/*
 * Answers find-references requests by passing the document URI and cursor position to the shared
 * AST singleton and returning its locations as is.
 */
package com.ibm.wazi.lsp.rexx.core.handlers;

import com.ibm.wazi.lsp.rexx.core.parser.AST;

import java.util.List;

import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.ReferenceParams;

public class ReferenceHandler {

	public static List<? extends Location> findReferences(ReferenceParams reference) {
		
		String uri = reference.getTextDocument().getUri();
		Position pos = reference.getPosition();
		
		return AST.getInstance().findReferences(uri, pos);
	}
}
