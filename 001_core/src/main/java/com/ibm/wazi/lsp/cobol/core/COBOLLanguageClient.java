package com.ibm.wazi.lsp.cobol.core;

import com.ibm.wazi.lsp.common.protocol.ZLanguageClient;

/**
 * COBOL specific methods which a client must implements next to {@link ZLanguageClient}.
 *
 */
public interface COBOLLanguageClient extends ZLanguageClient {


}
