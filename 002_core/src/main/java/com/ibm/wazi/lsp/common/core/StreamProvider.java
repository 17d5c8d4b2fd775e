/*
 * Supplies the server's input and output streams. When the "server.socket.port" system property is
 * set, it tries a client socket to localhost; otherwise it uses the original standard streams.
 * Construction then replaces System.in, System.out and System.err with in-memory streams, so later
 * writes to the standard streams land in buffers.
 */
package com.ibm.wazi.lsp.common.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;

/**
 * Provides the server's input and output streams, via a client socket if a
 * port is configured, otherwise via the standard streams
 */
public class StreamProvider {

	private final Socket socket;
	private final InputStream input;
	private final OutputStream output;

	/**
	 * The constructor
	 */
	public StreamProvider() {
		// The socket must be created first, because both stream helpers read this.socket to choose
		// between socket and standard streams.
		this.socket = createSocket();
		this.input = createInputStream();
		this.output = createOutputStream();
		// hide stderr output
		PrintStream newStdErr = new PrintStream(new ByteArrayOutputStream());
		System.setErr(newStdErr);
	}

	public Socket getSocket() {
		return this.socket;
	}

	public InputStream getInputStream() {
		return this.input;
	}

	public OutputStream getOutputStream() {
		return this.output;
	}

	private InputStream createInputStream() {
		// This keeps the original System.in before it is replaced below, and it is returned if
		// getting the socket stream fails.
		InputStream inputStream = System.in;
		if (this.socket != null) {
			try {
				inputStream = this.socket.getInputStream();
			} catch (IOException e) {
				Logger.logException("Failed to get the input stream from the socket.", e); //$NON-NLS-1$
			}
		}
		// Once the real stream is captured, System.in is swapped for 8192 zero bytes, whether or
		// not a socket is used.
		System.setIn(new ByteArrayInputStream(new byte[8192]));
		return inputStream;
	}

	private OutputStream createOutputStream() {
		OutputStream outputStream = System.out;
		if (this.socket != null) {
			try {
				outputStream = this.socket.getOutputStream();
			} catch (IOException e) {
				Logger.logException("Failed to get the output stream from the socket.", e); //$NON-NLS-1$
			}
		}
		PrintStream newStdOut = new PrintStream(new ByteArrayOutputStream());
		System.setOut(newStdOut);
		return outputStream;
	}

	private Socket createSocket() {
		Socket socket = null;
		String portValue = System.getProperty("server.socket.port"); //$NON-NLS-1$
		// If the property is missing or parsing or connecting fails, null is returned and the
		// helpers fall back to the standard streams.
		if (portValue != null) {
			try {
				int port = Integer.parseInt(portValue);
				try {
					Socket socket1 = new Socket("localhost", port); //$NON-NLS-1$
					if (socket1.isConnected()) {
						socket = socket1;
						Logger.logInfo("Connected to client via socket."); //$NON-NLS-1$
					}
				} catch (IOException e) {
					Logger.logException("Failed to create a client socket.", e); //$NON-NLS-1$
				}
			} catch (NumberFormatException e) {
				Logger.logException("Failed to parse the server socket port from its system property.", e); //$NON-NLS-1$
			}
		}
		return socket;
	}
}
