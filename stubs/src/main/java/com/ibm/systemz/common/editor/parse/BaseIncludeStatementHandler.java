/*
 * Plain stand-in for the base of the include (copy) statement handlers, which lex the included
 * text for a lexer. The stand-in lexes nothing and reports success.
 */
package com.ibm.systemz.common.editor.parse;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class BaseIncludeStatementHandler<T extends SectionedLexer, S> {

	public IStatus doLexCpyBook(S statement, T lexer, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}
}
