package com.ibm.wazi.lsp.common.core;

/**
 * The connection streams of a {@link LanguageServerPlugin}: a {@link StreamProvider}, which takes
 * the standard streams (or the socket of the server.socket.port property) and redirects the
 * standard streams away from the protocol.
 */
public class StreamFactory extends StreamProvider {
}
