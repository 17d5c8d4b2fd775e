/*
 * Marks the remote client type this PLI server talks to, adding nothing to ZLanguageClient.
 */
package com.ibm.wazi.lsp.pli.core;

import com.ibm.wazi.lsp.common.protocol.ZLanguageClient;

public interface PLILanguageClient extends ZLanguageClient {
}
