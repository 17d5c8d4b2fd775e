package com.ibm.wazi.lsp.common.core.telemetry;

/**
 * The languages refers to the branch of support for which the client is being
 * called.
 *
 */
public enum ServerLanguage {
	/**
	 * Events record this lowercase string, not the constant name, as their language.
	 */
	REXX("rexx"), HLASM("hlasm"), PL1("pl1"), COBOL("cobol");

	private final String language;

	private ServerLanguage(String language) {
		this.language = language;
	}

	public String getLanguage() {
		return this.language;
	}

}
