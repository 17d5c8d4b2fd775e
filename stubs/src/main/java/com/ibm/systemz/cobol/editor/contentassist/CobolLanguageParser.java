/*
 * Plain stand-in for the COBOL content-assist parser (see LanguageParser); it waits for no
 * copybook.
 */
package com.ibm.systemz.cobol.editor.contentassist;

import com.ibm.ftt.common.language.manager.contentassist.LanguageParser;
import com.ibm.systemz.cobol.editor.core.parser.CobolParseController;

public class CobolLanguageParser extends LanguageParser {

	public void setCopybookPreloadComplete(boolean complete, CobolParseController controller) {
	}
}
