/*
 * Equinox entry point that starts the server on the streams from StreamProvider, then hands the
 * resulting client proxy and itself to the server singleton. It then parks the main thread on
 * waitLock. stop or exit sets shutdown and wakes it. start then closes the client socket, if one
 * exists, and returns EXIT_OK.
 */
package com.ibm.wazi.lsp.hlasm.core;

import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.StreamProvider;
import com.ibm.wazi.lsp.common.core.abilities.WatchLSPParent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.lsp4j.jsonrpc.Launcher;

public class HLASMLanguageServerApplication implements IApplication {

	/**
	 * Volatile because stop and exit write it before taking the lock, and the waiting thread must
	 * see the new value.
	 */
	private volatile boolean shutdown;
	private final Object waitLock = new Object();

	@Override
	public Object start(IApplicationContext context) throws Exception {
		StreamProvider provider = new StreamProvider();
		HLASMLanguageServer.getInstance().connect(launchLanguageServer(provider));
		HLASMLanguageServer.getInstance().connectApplication(this);
		context.applicationRunning();
		boolean interrupted = false;
		synchronized (waitLock) {
			// The flag is rechecked after every wake, so spurious wakeups and interrupts do not
			// end the wait early.
			while (!shutdown) {
				try {
					context.applicationRunning();
					LanguageServerPlugin.logInfo("Main thread is waiting");
					waitLock.wait();
				} catch (InterruptedException e) {
					LanguageServerPlugin.logException(e.getMessage(), e);
					interrupted = true;
				}
			}
		}
		// The interrupt is remembered and set again only after the loop, because the loop keeps
		// waiting until shutdown.
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		Socket socket = provider.getSocket();
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				LanguageServerPlugin.logException("Failed to close client socket.", e);
			}
		}
		return IApplication.EXIT_OK;
	}

	private HLASMLanguageClient launchLanguageServer(StreamProvider provider) {
		InputStream in = provider.getInputStream();
		OutputStream out = provider.getOutputStream();
		HLASMLanguageServer local = HLASMLanguageServer.getInstance();
		Class<HLASMLanguageClient> remote = HLASMLanguageClient.class;
		// Incoming messages are handled on the virtual-thread executor, and the message consumer
		// is wrapped by WatchLSPParent.
		Launcher<HLASMLanguageClient> l = Launcher.createLauncher(local, remote, in, out,
				HLASMLanguageServer.VIRTUAL_THREAD_EXECUTOR, new WatchLSPParent(HLASMLanguageServer.getInstance()));
		// startListening reads in the background, so this returns at once with the proxy used for
		// calls from server to client.
		l.startListening();
		LanguageServerPlugin.logInfo("Language server successfully connected to language client.");
		return l.getRemoteProxy();

	}

	@Override
	public void stop() {
		shutdown = true;
		synchronized (waitLock) {
			waitLock.notifyAll();
		}
	}

	public void exit() {
		shutdown = true;
		LanguageServerPlugin.logInfo("Shutdown received... waking up main thread");
		synchronized (waitLock) {
			waitLock.notifyAll();
		}
	}
}
