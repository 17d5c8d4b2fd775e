/*
 * Plain stand-in for the PL/I completion engine (proposals for the word at a position, from the
 * parse of the source): it proposes nothing.
 */
package com.ibm.ftt.language.pli.contentassist;

import com.ibm.ftt.common.language.manager.contentassist.CompletionItem;
import com.ibm.ftt.common.language.manager.contentassist.LanguageParser;
import com.ibm.ftt.common.language.manager.contentassist.Position;
import com.ibm.systemz.pl1.editor.core.parser.Pl1ParseController;

public class PliCompletionEngine {

	private final PliLanguageParser parser = new PliLanguageParser();

	public LanguageParser getParser() {
		return parser;
	}

	public void setParseController(Pl1ParseController parseController) {
	}

	public CompletionItem[] computeCompletionItems(String uri, Position position, String text) {
		return new CompletionItem[0];
	}
}
