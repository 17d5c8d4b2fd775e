/*
 * Plain stand-in for the COBOL compiler options parser: the option string is kept as given.
 */
package com.ibm.systemz.cobol.editor.core.parser;

public class CompilerOptions {

	private final String options;

	public CompilerOptions(String options) {
		this.options = options;
	}

	public void parse() {
	}

	public String getOptionString() {
		return options;
	}
}
