/*
 * Adapts a LanguageParser to the content assist delegate interface: parse forwards to the wrapped
 * parser, and the parsing flag is only stored, for callers to set and read.
 */
package com.ibm.wazi.lsp.pli.core;

import com.ibm.ftt.common.language.manager.contentassist.ILanguageParserDelegate;
import com.ibm.ftt.common.language.manager.contentassist.LanguageParser;

public class PLILanguageParserDelegate implements ILanguageParserDelegate {

	private final LanguageParser languageParser;

	public PLILanguageParserDelegate(LanguageParser langParser) {
		super();
		this.languageParser = langParser;
	}

	private boolean parsing = false;

	@Override
	public void setParsing(boolean parsing) {
		this.parsing = parsing;
	}

	@Override
	public boolean isParsing() {
		return parsing;
	}

	@Override
	public void setChangedLine(int line) {
	}

	@Override
	public void parse() {
		// Parser failures are logged by message and swallowed, so callers never see an exception
		// from parse.
		try {
			languageParser.parse(1);
		} catch (Exception e) {
			PLILanguageServerPlugin.logInfo(e.getMessage());
		}
	}

}
