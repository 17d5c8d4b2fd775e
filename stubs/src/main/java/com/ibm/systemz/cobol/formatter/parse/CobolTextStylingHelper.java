/*
 * Plain stand-in for the helper that tells the text style of COBOL tokens from a parse.
 */
package com.ibm.systemz.cobol.formatter.parse;

import com.ibm.systemz.cobol.editor.core.parser.CobolParseController;
import com.ibm.systemz.common.formatter.ITextStylingHelper;

public class CobolTextStylingHelper implements ITextStylingHelper {

	public void reload(CobolParseController controller) {
	}
}
