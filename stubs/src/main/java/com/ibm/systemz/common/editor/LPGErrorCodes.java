/*
 * Stand-in for the parser error code table: the message texts of the LPG runtime's error codes
 * (lpg.runtime.ParseErrorCodes), indexed by code, as MessageFormat patterns.
 */
package com.ibm.systemz.common.editor;

import lpg.runtime.ParseErrorCodes;

public final class LPGErrorCodes {

	public static final String[] errorMsgText = ParseErrorCodes.errorMsgText;

	private LPGErrorCodes() {
	}
}
