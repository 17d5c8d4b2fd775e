/*
 * Adds a parent process ID to poll and an exit hook to a language server.
 */
package com.ibm.wazi.lsp.common.core.abilities;

import com.ibm.wazi.lsp.common.core.lsp.ExtendedLanguageServer;

public interface LSPProcessLanguageServer extends ExtendedLanguageServer {
	long getLSPParentProcessId();
	void exit(int exitCode);
}
