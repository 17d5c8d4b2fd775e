/*
 * Stand-in for the context of one parser issue handed to the quick-fix generators (the document,
 * the error code, the issue's offset and length, and the parser's error info). No quick-fix
 * generator is registered, so it keeps none of them.
 */
package com.ibm.systemz.common.quickfix;

import org.eclipse.jface.text.IDocument;

public class IssueContext {

	public IssueContext(IDocument document, int errorCode, int offset, int length, String[] errorInfo) {
	}
}
