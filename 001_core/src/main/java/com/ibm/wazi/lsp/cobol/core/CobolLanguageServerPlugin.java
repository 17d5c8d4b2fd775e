/*
 * Tracks the started bundle activator in a static field so that static calls can reach it, and
 * clears that field on stop. startLanguageServer stores the application on that instance and
 * connects the server singleton to the client through a new StreamFactory. With no started
 * instance, startLanguageServer does nothing and getLanguageServer returns null.
 */
package com.ibm.wazi.lsp.cobol.core;

import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.StreamFactory;
import com.ibm.wazi.lsp.common.core.abilities.WatchLSPParent;

import java.io.IOException;

import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator of the COBOL language server. In stdio mode the application asks it to connect
 * the server to the client.
 */
public class CobolLanguageServerPlugin extends LanguageServerPlugin {

	/**
	 * Set after the base start succeeds and cleared first in stop, so static callers see null
	 * while the bundle is stopped.
	 */
	private static CobolLanguageServerPlugin pluginInstance;

	private CobolLanguageServerApplication languageServer;

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		super.start(bundleContext);
		pluginInstance = this;
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		pluginInstance = null;
		this.languageServer = null;
		super.stop(bundleContext);
	}

	/**
	 * Does nothing, and opens no connection, if start has not run.
	 */
	static void startLanguageServer(CobolLanguageServerApplication newLanguageServer) throws IOException {
		if (CobolLanguageServerPlugin.pluginInstance != null) {
			CobolLanguageServerPlugin.pluginInstance.languageServer = newLanguageServer;
			CobolLanguageServerPlugin.pluginInstance.startConnection();
		}
	}

	private void startConnection() throws IOException {
		CobolLanguageServer protocol = CobolLanguageServer.getInstance();
		// Kept in the inherited field that stop sets to null.
		connectionFactory = new StreamFactory();
		final Launcher<COBOLLanguageClient> launcher = Launcher.createLauncher(protocol, COBOLLanguageClient.class,
				connectionFactory.getInputStream(), connectionFactory.getOutputStream(),
				CobolLanguageServer.VIRTUAL_THREAD_EXECUTOR, new WatchLSPParent(protocol));
		// The server gets its client proxy before listening starts, so it can reach the client
		// from the first incoming message.
		protocol.connectClient(launcher.getRemoteProxy());
		launcher.startListening();
	}

	public static CobolLanguageServerApplication getLanguageServer() {
		if (CobolLanguageServerPlugin.pluginInstance != null) {
			return CobolLanguageServerPlugin.pluginInstance.languageServer;
		}
		return null;
	}
}
