/*
 * Stand-in for the context of one parser issue handed to the quick-fix generators: the document,
 * the error code, the issue's offset and length, and the parser's error info.
 */
package com.ibm.systemz.common.quickfix;

import org.eclipse.jface.text.IDocument;

public class IssueContext {

	protected final IDocument document;
	protected final int errorCode;
	protected final int offset;
	protected final int length;
	protected final String[] errorInfo;

	public IssueContext(IDocument document, int errorCode, int offset, int length, String[] errorInfo) {
		this.document = document;
		this.errorCode = errorCode;
		this.offset = offset;
		this.length = length;
		this.errorInfo = errorInfo;
	}
}
