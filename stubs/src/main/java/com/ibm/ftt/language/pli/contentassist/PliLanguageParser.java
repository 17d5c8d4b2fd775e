/*
 * Plain stand-in for the PL/I content-assist parser; it parses nothing.
 */
package com.ibm.ftt.language.pli.contentassist;

import com.ibm.ftt.common.language.manager.contentassist.LanguageParser;
import com.ibm.systemz.pl1.editor.core.parser.Pl1ParseController;

public class PliLanguageParser extends LanguageParser {

	public void setIncludePreloadComplete(boolean complete, Pl1ParseController parseController) {
	}
}
