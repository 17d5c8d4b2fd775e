package com.ibm.wazi.lsp.rexx.core;

import com.ibm.wazi.lsp.common.core.StreamProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.lsp4j.jsonrpc.Launcher;

/**
 * The language server's Eclipse Application entry point.
 * 
 */
public class LanguageServerApplication extends RexxLanguageServerApplication {

	/**
	 * Whether this application's main thread is running. This flag is volatile to
	 * ensure cross-thread visibility.
	 */
	private volatile boolean running = true;

	/**
	 * This application's main thread lock.
	 */
	private final Object mainThreadLock = new Object();

	/**
	 * This Language server's thread pool.
	 */
	private static final ExecutorService threadPool = Executors.newCachedThreadPool();

	/**
	 * Starts this REXX LS Eclipse application.
	 * 
	 * @param context
	 *                    the application context
	 * @throws Exception
	 *                       when an internal error within the Language server
	 *                       occurs
	 * 
	 * @return the exit code for this application
	 */
	@Override
	public Object start(IApplicationContext context) throws Exception {

		LanguageServerActivator.logInfo("Application main thread started.");

		StreamProvider streamProvider = new StreamProvider();
		// getInstance runs before launchLanguageServer, so the singleton exists before the
		// launcher starts listening; the returned remote proxy is how the server calls the client.
		RexxLanguageServer.getInstance().connect(launchLanguageServer(streamProvider));
		RexxLanguageServer.getInstance().connectApplication(this);

		// Start waiting on the main thread
		context.applicationRunning();

		LanguageServerActivator.logInfo("Application main thread waiting.");

		// Either another thread will interrupt this main thread to terminate,
		// or this main thread will wait for another to terminate it
		synchronized (mainThreadLock) {

			// The loop absorbs spurious wakeups; only exit, stop or an interrupt set running to false.
			while (running) {

				try {

					// End the main thread waiting when another thread notifies all
					// others on the mainThreadLock object
					mainThreadLock.wait();
				} catch (IllegalMonitorStateException exception) {

					LanguageServerActivator.logException("Application main thread could not get lock ownership.",
							exception);

				} catch (InterruptedException exception) {

					LanguageServerActivator.logException("Application main thread was interrupted.", exception);

					// An interrupt asks this main thread to terminate
					running = false;

					// Restore the interrupted state of the main thread, such that calling code
					// may again terminate, if appropriate
					Thread.currentThread().interrupt();
				}
			}
		}

		LanguageServerActivator.logInfo("Application main thread stopping.");

		// Closed only after the wait ends; if this is null there is nothing to close.
		Socket socket = streamProvider.getSocket();
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException exception) {
				LanguageServerActivator.logException("Failed to close client socket.", exception);
			}
		}

		return IApplication.EXIT_OK;
	}

	/**
	 * Terminates this LS Eclipse application due to a forced stop.
	 * 
	 */
	@Override
	public void stop() {

		LanguageServerActivator.logError("Application forced to exit.");

		// running is changed under the same lock the main thread waits on, so the notify cannot
		// slip in between its check of running and its wait.
		synchronized (mainThreadLock) {

			// End the main thread waiting
			running = false;
			mainThreadLock.notifyAll();
		}
	}

	/**
	 * Notifies this application that it should exit.
	 * 
	 */
	public void exit() {

		LanguageServerActivator.logInfo("Application notified to exit.");

		// Same handshake as stop; this is the path taken on an LSP exit or when the parent process
		// is gone.
		synchronized (mainThreadLock) {

			// End the main thread waiting
			running = false;
			mainThreadLock.notifyAll();
		}
	}

	/**
	 * Launches the LSP4J infrastructure and returns the resulting language
	 * client instance.
	 * 
	 * @return the resulting language client instance.
	 */
	private RexxLanguageClient launchLanguageServer(StreamProvider streamProvider) {

		InputStream inputStream = streamProvider.getInputStream();
		OutputStream outputStream = streamProvider.getOutputStream();

		RexxLanguageServer languageServer = RexxLanguageServer.getInstance();

		// Incoming messages are handled on threadPool, and the null wrapper leaves messages
		// unwrapped. The pool is shared with submit and is a cached pool, so its thread count is
		// unbounded.
		Launcher<RexxLanguageClient> launcher = Launcher.createLauncher(languageServer, RexxLanguageClient.class,
				inputStream, outputStream, threadPool, null);

		launcher.startListening();

		LanguageServerActivator.logInfo("Language server successfully connected to language client.");

		return launcher.getRemoteProxy();
	}

	/**
	 * Submits the provided task for execution.
	 * 
	 * @param <T>
	 *                   the product type of the task
	 * @param task
	 *                   to submit for execution
	 * @return a future representing pending completion of the task
	 */
	public static <T> Future<T> submit(Callable<T> task) {
		// Runs on the same cached pool that handles client messages.
		return threadPool.submit(task);
	}
}
