/*
 * Lists the client calls a language server can receive and gives each one a fixed name string.
 * TelemetryEvent copies that string through getMethod as its event name.
 */
package com.ibm.wazi.lsp.common.core.telemetry;

/**
 * The methods correspond to calls received by the language servers from the
 * client.
 */
public enum ServerMethod {

	// Life cycle methods
    INITIALIZE("initialize"), EXIT("exit"), SHUTDOWN("shutdown"),
    
    // Synchronization methods
    DID_OPEN("document/didOpen"), DID_CHANGE("document/didChange"),
    DID_SAVE("document/didSave"), DID_CLOSE("document/didClose"),
    
    // Feature methods
    DEFINITION("document/definition"), DOCUMENT_SYMBOL("document/documentSymbol"),
    REFERENCES("document/references"), HOVER("document/hover"),
    /**
     * The completion request and its resolve step get two separate names,
     * "document/completion/request" and "document/completion/resolve".
     */
    FOLDING_RANGE("document/foldingRange"), COMPLETION("document/completion/request"),
    RESOLVE_COMPLETION_ITEM("document/completion/resolve"), RENAME("document/rename"),
    DOCUMENT_LINK("document/documentLink"), DOCUMENT_LINK_RESOLVE("document/documentLinkResolve"),
    DOCUMENT_HIGHLIGHT("document/documentHighlight"), DOCUMENT_FORMATTING("document/formatting"),
    DOCUMENT_RANGE_FORMATTING("document/rangeFormatting"), CODE_ACTION("document/codeAction"),
    
    // Non-Standard methods
    RENUMBER("document/renumber"), UNNUMBER("document/unnumber"),
    
    // Workspace methods
    EXECUTE_COMMAND("workspace/executeCommand");

	/**
	 * Set once per constant by the constructor and never changed.
	 */
	private final String method;

	private ServerMethod(String method) {
		this.method = method;
	}

	/**
	 * Returns the name given to the constant, so HOVER returns "document/hover".
	 */
	public String getMethod() {
		return this.method;
	}

}
