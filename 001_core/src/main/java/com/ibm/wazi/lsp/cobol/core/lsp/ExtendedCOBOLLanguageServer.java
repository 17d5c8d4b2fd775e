/*
 * Declares the COBOL server contract on top of the shared extended server: an initialize JSON-RPC
 * request taking COBOL parameters, access to the resulting initialization options, and methods to
 * attach a language client and the server application.
 */
package com.ibm.wazi.lsp.cobol.core.lsp;

import com.ibm.wazi.lsp.cobol.core.COBOLLanguageClient;
import com.ibm.wazi.lsp.cobol.core.CobolLanguageServerApplication;
import com.ibm.wazi.lsp.common.core.lsp.ExtendedInitializeResult;
import com.ibm.wazi.lsp.common.core.lsp.ExtendedLanguageServer;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

public interface ExtendedCOBOLLanguageServer extends ExtendedLanguageServer {

    @JsonRequest
    CompletableFuture<ExtendedInitializeResult> initialize(COBOLInitializeParams params);

    COBOLInitializationOptions getInitOptions();

    void connect(COBOLLanguageClient client);

    CobolLanguageServerApplication getApplication();

    void connectApplication(CobolLanguageServerApplication application);
}
