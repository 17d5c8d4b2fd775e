/*
 * Plain stand-in for a COPY statement of the copybook parser: the copybook name and its library
 * (OF/IN). The stand-in lexer hands no COPY statement to the copybook providers, so nothing
 * creates one and the getters give null.
 */
package com.ibm.systemz.cobol.editor.core.copy.parser.Ast;

import com.ibm.systemz.cobol.editor.core.copy.handler.CoreCopybookProvider;

public class CopyStatement {

	public String getName() {
		return null;
	}

	public String getLibrary() {
		return null;
	}

	public void accept(CoreCopybookProvider.CopyStatementVisitor visitor) {
		visitor.visit(this);
	}
}
