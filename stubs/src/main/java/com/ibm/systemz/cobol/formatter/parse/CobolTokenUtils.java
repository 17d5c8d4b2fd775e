/*
 * Plain stand-in for the COBOL token classifier; it gives every token style 0 (no style).
 */
package com.ibm.systemz.cobol.formatter.parse;

import lpg.runtime.IToken;

public final class CobolTokenUtils {

	private CobolTokenUtils() {
	}

	public static int getTextStyle(IToken token, CobolTextStylingHelper helper) {
		return 0;
	}
}
