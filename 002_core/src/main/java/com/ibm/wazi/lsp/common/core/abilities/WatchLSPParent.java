/*
 * Watches the process that launched the language server and makes the server exit once that
 * process is gone. The constructor starts a single-thread scheduler that runs the check after 60
 * seconds, and again 60 seconds after each check ends. Each check asks the server for the parent
 * PID and treats 0 as running. For any other PID it asks ProcessHandle whether the process exists
 * and is alive. If not, polling is cancelled and the server exits with code 1.
 */
package com.ibm.wazi.lsp.common.core.abilities;

import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;
import java.util.logging.Logger;

import org.eclipse.lsp4j.jsonrpc.MessageConsumer;

public final class WatchLSPParent implements Runnable, UnaryOperator<MessageConsumer>{
	
	private static final Logger logger = Logger.getLogger(WatchLSPParent.class.getName());

	// Exit code passed to the server when the parent process is gone
	private static final int FORCED_EXIT_CODE = 1;
	private final LSPProcessLanguageServer server;

	// This ScheduledFuture will be used to stop the scheduled process
	private final ScheduledFuture<?> task;

	// The ScheduledExecutorService used to run the periodic parent check
	private final ScheduledExecutorService scheduledExecutorService;

	/**
	 * Serves as both the initial delay and the pause after each check, so no check runs in the
	 * first minute after construction.
	 */
	private static final int DELAY_POLL_SECONDS = 60;

	public WatchLSPParent(LSPProcessLanguageServer server) {
		super();
		this.server = server;
		// create a ScheduledExecutorService with one thread
		this.scheduledExecutorService = Executors.newScheduledThreadPool(1);
		this.task =
			this.scheduledExecutorService.scheduleWithFixedDelay(this,
				DELAY_POLL_SECONDS, DELAY_POLL_SECONDS, TimeUnit.SECONDS);
	}

	@Override
	public void run() {
		com.ibm.wazi.lsp.common.core.Logger.logInfo("WatchLSPParent: Checking if LSP Parent Process is running");
		if (!lspParentProcessRunning()) {
			com.ibm.wazi.lsp.common.core.Logger.logInfo("WatchLSPParent: Could not verify the LSP Parent process was running");
			logger.warning("Parent process stopped running, forcing server exit");
			// Cancelling first stops further polls from being scheduled, so one watcher requests
			// the exit only once.
			task.cancel(true);
			this.server.exit(FORCED_EXIT_CODE);
		}
	}

	private boolean lspParentProcessRunning() {
		long processid = server.getLSPParentProcessId();
		com.ibm.wazi.lsp.common.core.Logger.logInfo("WatchLSPParent: Server process ID is: " + processid);
		if (processid == 0) {
			// A process ID of 0 is treated as running
			com.ibm.wazi.lsp.common.core.Logger.logInfo("WatchLSPParent: process ID is 0, returning success");
			return true;
		}
		return isPidActive(processid);
	}

	private static boolean isPidActive(long pid) {
		// ProcessHandle.of yields an empty Optional when no such process exists, so an unknown PID
		// counts as not running.
		Optional<ProcessHandle> processHandle = ProcessHandle.of(pid);
		boolean isPresent = processHandle.isPresent();
		com.ibm.wazi.lsp.common.core.Logger.logInfo("WatchLSPParent: pid is present: " + isPresent);
		boolean isAlive = false;
		if (isPresent) {
			// A handle can exist for a process that has already ended, so liveness is checked
			// separately.
			isAlive = processHandle.get().isAlive();
			com.ibm.wazi.lsp.common.core.Logger.logInfo("WatchLSPParent: pid is present: " + isAlive);
		}
		return (isPresent && isAlive) ? true : false;
	}

	@Override
	public MessageConsumer apply(final MessageConsumer messageConsumer) {
        // Forwards each message unchanged; the wrapper adds no filtering or logging.
        return message -> messageConsumer.consume(message);
    }
}
