package com.ibm.wazi.lsp.rexx.core;

import com.ibm.wazi.lsp.common.core.StreamProvider;
import com.ibm.wazi.lsp.common.core.abilities.WatchLSPParent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.lsp4j.jsonrpc.Launcher;

/**
 * The background application which launches and manages the Rexx language server
 * 
 *
 */
public class RexxLanguageServerApplication implements IApplication {
	/**
	 * This is written by exit or stop on other threads and read by the waiting main thread.
	 */
	private volatile boolean running = true;
	private final Object mainThreadLock = new Object();

	/**
	 * Starts and blocks the main thread of the language server
	 * 
	 * @param context - the application context
	 */
	public Object start(IApplicationContext context) throws Exception {
		LanguageServerActivator.logInfo("Application main thread started.");

		// create input/output streams used to communicate with the
		// language client
		StreamProvider streamProvider = new StreamProvider();

		// Connected before the launcher starts listening, so exit can reach this application from
		// the first message on.
		RexxLanguageServer.getInstance().connectApplication(this);
		// launch the language server
		this.launchLanguageServer(streamProvider);

		// notify the platform that the application is running
		context.applicationRunning();

		// block the main thread
		LanguageServerActivator.logInfo("Application main thread waiting.");
		boolean interrupted = false;
		synchronized (this.mainThreadLock) {
			// The loop re-checks running after every wakeup. Only exit or stop clear it, so
			// spurious wakeups keep waiting.
			while (this.running) {
				try {
					this.mainThreadLock.wait();
				} catch (IllegalMonitorStateException e) {
					LanguageServerActivator.logException("Application main thread could not get lock ownership.", e);
				} catch (InterruptedException e) {
					LanguageServerActivator.logException("Application main thread was interrupted.", e);
					// The interrupt status is restored after the loop. Only running decides when the loop ends.
					interrupted = true;
				}
			}
		}

		if (interrupted) {
			Thread.currentThread().interrupt();
		}

		LanguageServerActivator.logInfo("Application main thread stopping.");

		// The socket may be null; only a socket connection needs closing here.
		Socket clientSocket = streamProvider.getSocket();

		if (clientSocket != null) {
			try {
				clientSocket.close();
			} catch (IOException e) {
				LanguageServerActivator.logException("Failed to close client socket.", e);
			}
		}

		return EXIT_OK;
	}

	/**
	 * Forcefully stops the main thread of the language server
	 */
	public void stop() {
		LanguageServerActivator.logError("Application forced to exit.");
		synchronized (this.mainThreadLock) {
			// The flag is changed under the lock the main thread waits on, so the wakeup cannot be
			// missed between its check and its wait.
			this.running = false;
			this.mainThreadLock.notifyAll();
		}
	}
	/**
	 * Notifies the application to exit.
	 */
	public void exit() {
		LanguageServerActivator.logInfo("Application notified to exit.");
		synchronized (this.mainThreadLock) {
			this.running = false;
			this.mainThreadLock.notifyAll();
		}
	}

	/**
	 * Launches the Rexx language server
	 * 
	 * @param streamProvider - provides the streams on which to listen for and push requests
	 */
	private RexxLanguageClient launchLanguageServer(StreamProvider streamProvider) {
		
		InputStream in = streamProvider.getInputStream();
		OutputStream out = streamProvider.getOutputStream();

		RexxLanguageServer server = RexxLanguageServer.getInstance();

		// WatchLSPParent receives the server so it can read the parent process ID. Incoming
		// messages are handled on the shared virtual-thread executor.
		Launcher<RexxLanguageClient> launcher = Launcher.createLauncher(server, RexxLanguageClient.class, in, out,
				RexxLanguageServer.VIRTUAL_THREAD_EXECUTOR, new WatchLSPParent(RexxLanguageServer.getInstance()));

		// The client is connected before listening, so the first request can already reach it.
		server.connect(launcher.getRemoteProxy());

		// listen for incoming requests
		launcher.startListening();

		LanguageServerActivator.logInfo("Language server successfully connected to language client.");

		// return a proxy so we can make remote requests of the language client
		return launcher.getRemoteProxy();
	}

	/**
	 * Submits a task to run on a new virtual thread and returns a future for its result.
	 *
	 * @param task the task to run
	 * @param <T>  the result type of the task
	 * @return a future representing the pending result of the task
	 */
	public static <T> Future<T> submit(Callable<T> task) {
		// Each task gets its own virtual thread, and the executor puts no bound on how many run at
		// once.
		return RexxLanguageServer.VIRTUAL_THREAD_EXECUTOR.submit(task);
	}
}
