package com.ibm.wazi.lsp.pli.core;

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

/**
 * Equinox application. start blocks the main thread until exit sets shutdown and wakes it.
 */
public class PLILanguageServerApplication implements IApplication {

	/**
	 * Volatile because exit writes it from another thread, and the main thread reads it in its
	 * wait loop.
	 */
	private volatile boolean shutdown;
	private final Object waitLock = new Object();

	private StreamProvider provider = null;
	/**
	 * Socket mode is chosen only by whether the server.socket.port system property is set.
	 */
	private final boolean isSocketStream = System.getProperty("server.socket.port") != null; //$NON-NLS-1$

	/**
	 * {@inheritDoc}
	 * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext)
	 */
	@Override
	public Object start(IApplicationContext context) throws Exception {
		if (isSocketStream) {
			this.provider = new StreamProvider();
			// Without a socket, exit sets shutdown, so the wait loop below ends at once.
			if (provider.getSocket() != null) {
				PLILanguageServer.getInstance().connectApplication(this);
				launchLanguageServer(this.provider);
				context.applicationRunning();
			} else {
				exit();
			}
		} else {
			// Without a socket port, the plugin starts the server, with this application passed
			// along.
			PLILanguageServerPlugin.startLanguageServer(this);
		}

		boolean interrupted = false;
		synchronized (waitLock) {
			// The flag is rechecked after every wakeup, so a wakeup without shutdown set makes
			// the main thread wait again.
			while (!shutdown) {
				try {
					context.applicationRunning();
					LanguageServerPlugin.logInfo("Main thread is waiting"); //$NON-NLS-1$
					waitLock.wait();	// give up lock & wait to be awaken by another thread
				} catch (InterruptedException e) {
					LanguageServerPlugin.logException(e.getMessage(), e);
					interrupted = true;
				}
			}
		}
		if (interrupted) {
			// Restores the interrupt flag that InterruptedException cleared, once the wait is over.
			Thread.currentThread().interrupt();
		}

		return IApplication.EXIT_OK;
	}
	
	private PLILanguageClient launchLanguageServer(StreamProvider provider) {
		InputStream in = provider.getInputStream();
		OutputStream out = provider.getOutputStream();

		PLILanguageServer local = PLILanguageServer.getInstance(); 
		Class<PLILanguageClient> remote = PLILanguageClient.class;
		Launcher<PLILanguageClient> launcher = Launcher.createLauncher(
				local, 		// input: local target for client requests
				remote, 	// input: remote client which will receive server requests
				in, 		// input: stream from the client
				out,		// output: stream to the client
				PLILanguageServer.VIRTUAL_THREAD_EXECUTOR, // threadpool for processing remote endpoint operations
				new WatchLSPParent(local)	// message wrapper that watches the LSP parent process
		);

		local.connect(launcher.getRemoteProxy());
		// startListening reads messages on a background thread and returns immediately.
		launcher.startListening();
		LanguageServerPlugin.logInfo("Language server successfully connected to language client."); //$NON-NLS-1$

		return launcher.getRemoteProxy();
	}

	/**
	 * {@inheritDoc}
	 * @see org.eclipse.equinox.app.IApplication#stop()
	 */
	@Override
	public void stop() {
		this.shutdown = true;
		synchronized (waitLock) {
			waitLock.notifyAll();
		}
	}
	
	/**
	 * The socket is closed before shutdown is set, and the flag is set before notifyAll, so the
	 * woken main thread sees it.
	 */
	public void exit() {
		if (this.isSocketStream) {
			Socket socket = this.provider.getSocket();
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					LanguageServerPlugin.logException("Failed to close client socket.", e); //$NON-NLS-1$
				}
			}
		}

		this.shutdown = true;
		LanguageServerPlugin.logInfo("Shutdown received... waking up main thread"); //$NON-NLS-1$
		synchronized(waitLock) {
			// try to wake up the main thread
			waitLock.notifyAll();
		}
	}
}
