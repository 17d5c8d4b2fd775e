package com.ibm.wazi.lsp.rexx.core;

import com.ibm.wazi.lsp.common.protocol.ZLanguageClient;

/**
 * REXX LSP specific extensions of the language client.
 * 
 */
public interface RexxLanguageClient extends ZLanguageClient {
	
}
