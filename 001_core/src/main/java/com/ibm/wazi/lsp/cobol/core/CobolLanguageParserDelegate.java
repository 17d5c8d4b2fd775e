/*
 * Adapts a LanguageParser to the ILanguageParserDelegate callbacks. The parsing flag is only
 * stored and returned, changed-line notices are ignored, and parse() runs the wrapped parser.
 */
package com.ibm.wazi.lsp.cobol.core;

import com.ibm.ftt.common.language.manager.contentassist.ILanguageParserDelegate;
import com.ibm.ftt.common.language.manager.contentassist.LanguageParser;

public class CobolLanguageParserDelegate implements ILanguageParserDelegate {

	private boolean parsing = false;
	private final LanguageParser languageParser;

	public CobolLanguageParserDelegate(LanguageParser langParser) {
		languageParser = langParser;
	}

	@Override
	public void setChangedLine(int line) {
	}

	@Override
	public void setParsing(boolean parsing) {
		this.parsing = parsing;

	}

	@Override
	public boolean isParsing() {
		return parsing;
	}

	@Override
	public void parse() {
		try {
			languageParser.parse(1);
		} catch (Exception e) {
			// Only the message is logged at info level, so a caller of parse() never sees the
			// exception.
			CobolLanguageServerPlugin.logInfo(e.getMessage());
		}

	}

}
