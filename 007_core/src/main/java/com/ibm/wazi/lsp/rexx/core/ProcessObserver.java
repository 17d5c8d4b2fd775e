package com.ibm.wazi.lsp.rexx.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Polls the operating system for a process by ID and calls exit once it is no longer listed;
 * subclasses decide what exit does.
 */
public abstract class ProcessObserver {

	/**
	 * Called when the observed process is terminated.
	 * 
	 */
	protected abstract void exit();

	/**
	 * Observes the specified process.
	 * 
	 * The observer will periodically poll the system in order to determine whether
	 * the observed process is running based on its process ID. If the observed
	 * process is terminated, the observer will call its exit method.
	 * 
	 * @param processId
	 *            the ID of the process to observe
	 */
	public void observe(Integer processId) {

		// Logs the observe request
		LanguageServerActivator.logInfo("Observing process: " + processId);

		// Obtains and Observes the process in intervals
		Runnable runnable = getObserverCommand(processId);
		ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
		// First check after 20 seconds, then every 10 seconds. Each observe call keeps its own
		// polling thread, which is shut down once the command ends the observation.
		executor.scheduleAtFixedRate(() -> {
			try {
				runnable.run();
			} catch (RuntimeException exception) {
				executor.shutdown();
				throw exception;
			}
		}, 20, 10, TimeUnit.SECONDS);
	}

	/**
	 * Builds the observer command to run from the provided process Id
	 * 
	 * @param processId 	The processId to extract the command of
	 * @return 				The runnables command
	 */
	private Runnable getObserverCommand(Integer processId) {
		return new Runnable() {

			@Override
			public void run() {

				Process process = getProcess(processId);
				if (process == null) {
					throw new IllegalStateException("Process query unavailable: " + processId);
				}

				String processOutput = ProcessObserver.toString(process.getInputStream());
				release(process);

				// The process counts as terminated when the query output does not contain the ID
				// as text.
				if (processOutput == null || !processOutput.contains(String.valueOf(processId))) {

					LanguageServerActivator.logInfo("Observed process terminated: " + processId);
					exit();
					throw new IllegalStateException("Observed process terminated: " + processId);
				}
			}
		};
	}

	/**
	 * Closes the streams of the provided process and waits for it to end.
	 * 
	 * @param process	the process to release
	 */
	private static void release(Process process) {
		try {
			process.getOutputStream().close();
			process.getInputStream().close();
			process.getErrorStream().close();
		} catch (IOException exception) {
			LanguageServerActivator.logException("Failed to close process streams.", exception);
		}
		try {
			process.waitFor();
		} catch (InterruptedException exception) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Executes a command to obtain the process
	 * 
	 * @param processId
	 *            the ID of the process to query
	 * @return The process extracted
	 */
	private Process getProcess(Integer processId) {

		Process process = null;

		try {

			// Runs the query as a separate process; on failure exit is called and null is
			// returned.
			process = Runtime.getRuntime().exec(getProcessQuery(processId));
		} catch (Exception exception) {

			LanguageServerActivator.logException("Failed to execute process query: " + processId, exception);
			exit();
		}
		return process;
	}

	/**
	 * Queries a processes process information from the system
	 * 
	 * @param processId 	Id of the process to be observed
	 * @return				The system command to execute for get process information
	 */
	private static String getProcessQuery(Integer processId) {

		String os = System.getProperty("os.name");
		// Any os.name containing "win", in any case (for example "Windows 10"), selects the
		// tasklist form.
		boolean isWindows = os.toLowerCase().indexOf("win") >= 0;

		// On Windows, tasklist filters by PID and findstr keeps the lines containing it.
		// Elsewhere, for example, "ps -p 4321" lists only that process.
		return isWindows ? "cmd /c \"tasklist /FI \"PID eq " + processId + "\" | findstr " + processId + "\""
				: "ps -p " + processId;
	}

	/**
	 * Converts the provided input stream to a string representation.
	 * 
	 * @param inputStream
	 *                        the stream to convert to a string
	 * 
	 * @return a string representing the provided input stream
	 */
	private static String toString(InputStream inputStream) {

		// read the child outputstream
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		byte[] bytes = new byte[1024];
		final int numBytesPerRead = bytes.length;
		int numBytesRead;
		try {

			// Reads to end of stream, up to 1024 bytes at a time; on an IOException the bytes read
			// so far are kept.
			while ((numBytesRead = inputStream.read(bytes, 0, numBytesPerRead)) != -1) {

				buffer.write(bytes, 0, numBytesRead);
			}
			buffer.flush();

		} catch (IOException exception) {

			LanguageServerActivator.logException("Failed to convert input stream to string.", exception);
		}

		// Decodes as UTF-8; the result is never null and is empty when nothing was read.
		return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
	}

}
