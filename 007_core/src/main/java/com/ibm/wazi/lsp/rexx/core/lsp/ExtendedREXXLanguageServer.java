package com.ibm.wazi.lsp.rexx.core.lsp;

import com.ibm.wazi.lsp.common.core.lsp.ExtendedLanguageServer;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.InitializeResult;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

/**
 * Interface representing supported LSP extension requests for REXX.
 *
 */
public interface ExtendedREXXLanguageServer extends ExtendedLanguageServer {

	/**
	 * Initialize using LSP extended parameters
	 */
	@JsonRequest
	CompletableFuture<InitializeResult> initialize(REXXInitializeParams params);
}
