/*
 * Plain stand-in for the parser of a content-assist engine: it parses nothing and keeps nothing.
 */
package com.ibm.ftt.common.language.manager.contentassist;

public class LanguageParser {

	public void parse(int mode) {
	}

	public void setCurrentLine(int line) {
	}

	public void setLanguageParserDelegate(ILanguageParserDelegate delegate) {
	}
}
