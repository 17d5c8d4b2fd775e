package com.ibm.wazi.lsp.hlasm.core.lsp;

import com.ibm.wazi.lsp.common.core.lsp.ExtendedInitializeResult;
import com.ibm.wazi.lsp.common.core.lsp.ExtendedLanguageServer;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

public interface ExtendedHLASMLanguageServer extends ExtendedLanguageServer {
    /**
     * This overload lets the client's initialize request deserialize into HLASMInitializeParams,
     * which carries HLASM-specific options.
     */
    @JsonRequest
    public CompletableFuture<ExtendedInitializeResult> initialize(HLASMInitializeParams params);

    /**
     * Asks the client for the maclibs of a document; the reply comes back through the
     * hlasm.maclibs.update command.
     */
    void requestMaclibs(String params);

    RemoteMaclibScanResponse requestRemoteMaclibScan(RequestRemoteMaclibScanParams params);
}
