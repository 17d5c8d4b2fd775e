/*
 * Records the running bundle instance in a static field so that static callers can attach a PL/I
 * language server application and open its JSON-RPC connection. start publishes the instance,
 * startLanguageServer stores the application and connects, and stop clears both. Until start runs,
 * or after stop, connecting does nothing and lookups return null.
 */
package com.ibm.wazi.lsp.pli.core;

import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.StreamFactory;
import com.ibm.wazi.lsp.common.core.abilities.WatchLSPParent;

import java.io.IOException;

import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.osgi.framework.BundleContext;

public class PLILanguageServerPlugin extends LanguageServerPlugin {

	/**
	 * Set only by start and cleared by stop; every static member goes through it.
	 */
	private static PLILanguageServerPlugin pluginInstance;

	private PLILanguageServerApplication languageServer;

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

	static void startLanguageServer(PLILanguageServerApplication newLanguageServer) throws IOException {
		// Without a started bundle the application is dropped and no connection opens.
		if (PLILanguageServerPlugin.pluginInstance != null) {
			PLILanguageServerPlugin.pluginInstance.languageServer = newLanguageServer;
			PLILanguageServerPlugin.pluginInstance.startConnection();
		}
	}

	private void startConnection() throws IOException {
		PLILanguageServer protocol = PLILanguageServer.getInstance();
		connectionFactory = new StreamFactory();
		final Launcher<PLILanguageClient> launcher = Launcher.createLauncher(protocol, PLILanguageClient.class,
				connectionFactory.getInputStream(), connectionFactory.getOutputStream(),
				com.ibm.wazi.lsp.pli.core.PLILanguageServer.VIRTUAL_THREAD_EXECUTOR, new WatchLSPParent(protocol));
		// The client proxy is handed over before listening starts, so incoming requests can
		// already reach the client.
		protocol.connectClient(launcher.getRemoteProxy());
		launcher.startListening();
	}


	/**
	 * Returns null before start, after stop, or before any server was attached.
	 */
	public static PLILanguageServerApplication getLanguageServer() {
		if (PLILanguageServerPlugin.pluginInstance != null) {
			return PLILanguageServerPlugin.pluginInstance.languageServer;
		}
		return null;
	}

}
