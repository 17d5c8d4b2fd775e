/*
 * Keeps one client connection in an eagerly built single instance reached only through static
 * methods, so getClientConnection returns null until setClientConnection has run.
 */
package com.ibm.wazi.lsp.cobol.core;

public class ServerResourceManager {
	
	protected COBOLLanguageClient clientConnection;
	private static ServerResourceManager srm = new ServerResourceManager();
	
	private ServerResourceManager() {
	}
	
	public static COBOLLanguageClient getClientConnection() {
		return srm.clientConnection;
	}
	
	public static void setClientConnection(COBOLLanguageClient connection) {
		srm.clientConnection = connection;
	}
	
}
