/*
 * Plain stand-in for the COBOL formatter's preferences.
 */
package com.ibm.systemz.cobol.formatter;

public class CobolFormattingPreferences {

	public CobolFormattingPreferences(boolean useDefaults) {
	}
}
