/*
 * Stand-in for the delegate through which a content-assist parser parses the current source.
 */
package com.ibm.ftt.common.language.manager.contentassist;

public interface ILanguageParserDelegate {

	void setParsing(boolean parsing);

	boolean isParsing();

	void setChangedLine(int line);

	void parse();
}
