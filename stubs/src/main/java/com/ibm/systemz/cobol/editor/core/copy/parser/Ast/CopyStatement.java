/*
 * Plain stand-in for a COPY statement of the copybook parser: the copybook name and its library
 * (OF/IN). The stand-in lexer hands no COPY statement to the copybook providers.
 */
package com.ibm.systemz.cobol.editor.core.copy.parser.Ast;

import com.ibm.systemz.cobol.editor.core.copy.handler.CoreCopybookProvider;

public class CopyStatement {

	private final String name;
	private final String library;

	public CopyStatement(String name, String library) {
		this.name = name;
		this.library = library;
	}

	public String getName() {
		return name;
	}

	public String getLibrary() {
		return library;
	}

	public void accept(CoreCopybookProvider.CopyStatementVisitor visitor) {
		visitor.visit(this);
	}
}
