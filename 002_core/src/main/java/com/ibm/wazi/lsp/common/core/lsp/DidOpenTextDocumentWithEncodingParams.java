/*
 * Extends the LSP didOpen parameters with an optional encoding string. Both constructors delegate
 * to the lsp4j parent, and the encoding stays null until setEncoding is called.
 */
package com.ibm.wazi.lsp.common.core.lsp;

import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.jsonrpc.validation.NonNull;

public class DidOpenTextDocumentWithEncodingParams extends DidOpenTextDocumentParams {
	
	private String encoding;
	
	public DidOpenTextDocumentWithEncodingParams() {
		super();
	}

	public DidOpenTextDocumentWithEncodingParams(@NonNull TextDocumentItem textDocument) {
		super(textDocument);
	}
	
	public String getEncoding() {
		return encoding;
	}
	
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

}
