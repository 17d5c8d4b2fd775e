/*
 * Lists the client-server interactions of the language servers, pairing each constant with a fixed
 * method string for telemetry. Callers pick a constant and read its string through getMethod, and
 * the constructor sets that string once.
 */
package com.ibm.wazi.lsp.common.telemetry;

/**
 * A list of methods which corresponds to the client-server interactions for
 * the language servers.
 */
public enum ServerMethod {

	INITIALIZE("initialize"),
	INITIALIZED("initialized"),
	EXIT("exit"),
	SHUTDOWN("shutdown"),

	// Document Synchronization messages
	DID_OPEN("document/didOpen"),
	/**
	 * Has its own string, so an open that carries an encoding is counted apart from a plain open.
	 */
	DID_OPEN_ENCODING("document/didOpenWithEncoding"),
	DID_CHANGE("document/didChange"),
	DID_SAVE("document/didSave"),
	DID_CLOSE("document/didClose"),
	
	// Language features
	DEFINITION("document/definition"),
	DOCUMENT_SYMBOL("document/documentSymbol"),
	REFERENCES("document/references"),
	HOVER("document/hover"),
	FOLDING_RANGE("document/foldingRange"),
	COMPLETION("document/completion/request"),
	RESOLVE_COMPLETION_ITEM("document/completion/resolve"),
	RENAME("document/rename"),
	DOCUMENT_LINK("document/documentLink"), // ie. DocumentLink feature
	DOCUMENT_LINK_RESOLVE("document/documentLinkResolve"), 
	DOCUMENT_HIGHLIGHT("document/documentHighlight"), 
	
	// Other language features
	DOCUMENT_FORMATTING("document/formatting"), 
	DOCUMENT_RANGE_FORMATTING("document/rangeFormatting"), 
	CODE_ACTION("document/codeAction"),          
	/**
	 * Unlike the other document features, this string uses the "textdocument/" prefix.
	 */
	SEMANTIC_TOKENS_FULL("textdocument/semanticTokens/full"),
	RENUMBER("document/renumber"),
	UNNUMBER("document/unnumber"),

	// Command execution
	EXECUTE_COMMAND("workspace/executeCommand"),
	
	// Custom methods
	PREPROCESSOR_INFORMATION("preprocessor/information"),
	INCLUDES_COUNT("includes/count"),
	CODE_LENS("document/codeLens");

	/**
	 * Final, so a constant's string cannot change after construction.
	 */
	private final String method;

	ServerMethod(final String method) {
		this.method = method;
	}

	/**
	 * Returns the string given at construction; for example, HOVER yields "document/hover".
	 */
	public String getMethod() {
		return this.method;
	}
}
