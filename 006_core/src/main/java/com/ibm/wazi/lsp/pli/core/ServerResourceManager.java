/*
 * Keeps one process-wide language client connection in an eagerly created private singleton, read
 * and replaced through static methods; reads return null until the setter runs.
 */
package com.ibm.wazi.lsp.pli.core;

public class ServerResourceManager {
    protected PLILanguageClient clientConnection;

    private static ServerResourceManager srm = new ServerResourceManager();
    private ServerResourceManager() {}

    public static PLILanguageClient getClientConnection() {
        return srm.clientConnection;
    }

    public static void setClientConnection(PLILanguageClient clientConnection) {
        srm.clientConnection = clientConnection;
    }
}
