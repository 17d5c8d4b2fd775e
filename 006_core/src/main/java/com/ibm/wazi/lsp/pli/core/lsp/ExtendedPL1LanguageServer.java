package com.ibm.wazi.lsp.pli.core.lsp;

import com.ibm.wazi.lsp.common.core.lsp.ExtendedInitializeResult;
import com.ibm.wazi.lsp.common.core.lsp.ExtendedLanguageServer;
import com.ibm.wazi.lsp.pli.core.PLILanguageClient;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

/**
 * Declares initialize with PL/I-specific parameters, so the request body is read into
 * PL1InitializeParams rather than the generic parameter type.
 */
public interface ExtendedPL1LanguageServer extends ExtendedLanguageServer {

    /**
     * The initialize request is sent from the client to the server. It is sent once
     * as the request after starting the server. The requests parameter is of type
     * {@link PL1InitializeParams} the response is of type
     * {@link ExtendedInitializeResult}.
     */
    @JsonRequest
    public CompletableFuture<ExtendedInitializeResult> initialize(PL1InitializeParams params);

    /**
     * Connects the client proxy of a socket launch to the server.
     */
    public void connect(PLILanguageClient client);
}
