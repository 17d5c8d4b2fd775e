/*
 * Plain stand-in for the COBOL content-assist engine: it proposes nothing.
 */
package com.ibm.systemz.cobol.editor.contentassist;

import com.ibm.ftt.common.language.manager.contentassist.CompletionItem;
import com.ibm.ftt.common.language.manager.contentassist.Position;
import com.ibm.systemz.cobol.editor.core.parser.CobolParseController;

/**
 * Ignores the controller; every completion call returns an empty array.
 */
public class CobolHybridCompletionEngine {

	private final CobolLanguageParser parser = new CobolLanguageParser();

	public CobolLanguageParser getParser() {
		return parser;
	}

	public void setParseController(CobolParseController controller) {
	}

	public CompletionItem[] computeCompletionItems(String uri, Position position, String text) {
		return new CompletionItem[0];
	}
}
