/*
 * Computes LSP semantic tokens for a request, given a checker the implementation can poll for
 * cancellation.
 */
package com.ibm.wazi.lsp.common.core.lsp;

import org.eclipse.lsp4j.SemanticTokens;
import org.eclipse.lsp4j.SemanticTokensParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public interface ISemanticTokensHandler {
	
	SemanticTokens getSemanticTokens(SemanticTokensParams params, CancelChecker chkr);

}
