/*
 * Plain stand-in for the PL/I macro preprocessor: no preprocessor is available, so an expansion
 * gives no result (null).
 */
package com.ibm.systemz.common.language.expandsource;

public final class PliExpandMacros {

	private PliExpandMacros() {
	}

	public static ExpansionResult expandWithResult(String source, String compilerOptions, String encoding) {
		return null;
	}
}
