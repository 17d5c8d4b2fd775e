package com.ibm.wazi.lsp.runtime;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.eclipse.lsp4j.jsonrpc.Launcher;

/**
 * Test harness: starts one language server as its users do, the assembled Equinox runtime
 * (target/equinox, system property equinox.dir) as a child process, and talks to it through an lsp4j
 * client over the process's stdin/stdout.
 * <p>
 * Each start gets its own folder under target/runs (system property runs.dir), kept for reading after a
 * failure: an empty configuration/ (Equinox writes its bundle cache there and reads config.ini from the
 * runtime's shared configuration, so parallel runs never share a cache), the -data workspace/,
 * stderr.log (the server's stderr) and trace.log (the LSP messages). Errors logged through the platform
 * land in workspace/.metadata/.log.
 *
 * @param <S> the server's remote interface, e.g. the language's server interface or lsp4j's LanguageServer
 */
public final class ServerProcess<S> implements AutoCloseable {

	private static final Path EQUINOX = Path.of(System.getProperty("equinox.dir", "target/equinox"));
	private static final Path RUNS = Path.of(System.getProperty("runs.dir", "target/runs"));
	private static final long TIMEOUT_SECONDS = 20;

	private final Process process;
	private final Path dir;
	private final PrintWriter trace;
	private final Launcher<S> launcher;
	private final Future<Void> listening;

	/**
	 * @param application e.g. com.ibm.wazi.lsp.hlasm.core.application
	 * @param server      the server's remote interface
	 * @param client      the local client: its class's @JsonRequest/@JsonNotification methods (e.g. those
	 *                    of a LanguageClient and the language's own client interface) answer the server
	 * @param vmArgs      more JVM arguments for the server, e.g. -Dname=value
	 */
	public static <S> ServerProcess<S> start(String application, Class<S> server, Object client, String... vmArgs)
			throws IOException {
		Path dir = runFolder(application.replace(".application", "") + "-");
		List<String> command = new ArrayList<>();
		command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
		command.addAll(List.of(vmArgs));
		command.addAll(List.of("-jar", EQUINOX.resolve("plugins/org.eclipse.equinox.launcher.jar").toAbsolutePath().toString(),
				"-configuration", Files.createDirectory(dir.resolve("configuration")).toString(),
				"-data", Files.createDirectory(dir.resolve("workspace")).toString(),
				"-application", application));
		Process process = new ProcessBuilder(command).directory(dir.toFile())
				.redirectError(dir.resolve("stderr.log").toFile()).start();
		return new ServerProcess<>(process, dir, server, client);
	}

	/** A new folder under target/runs, e.g. for a test's workspace. */
	public static Path runFolder(String prefix) throws IOException {
		Files.createDirectories(RUNS);
		return Files.createTempDirectory(RUNS.toAbsolutePath(), prefix);
	}

	private ServerProcess(Process process, Path dir, Class<S> server, Object client) throws IOException {
		this.process = process;
		this.dir = dir;
		this.trace = new PrintWriter(Files.newBufferedWriter(dir.resolve("trace.log")), true);
		this.launcher = new Launcher.Builder<S>()
				.setLocalService(client)
				.setRemoteInterface(server)
				.setInput(process.getInputStream())
				.setOutput(process.getOutputStream())
				.traceMessages(trace)
				.create();
		this.listening = launcher.startListening();
	}

	/** The server's remote proxy. */
	public S server() {
		return launcher.getRemoteProxy();
	}

	/** For requests and notifications that the remote interface does not declare. */
	public Launcher<S> launcher() {
		return launcher;
	}

	public Process process() {
		return process;
	}

	/** The run's folder (configuration/, workspace/, stderr.log, trace.log). */
	public Path dir() {
		return dir;
	}

	/** The server's stderr and the platform log (workspace/.metadata/.log) so far. */
	public String log() throws IOException {
		Path platformLog = dir.resolve("workspace/.metadata/.log");
		return Files.readString(dir.resolve("stderr.log"))
				+ (Files.exists(platformLog) ? Files.readString(platformLog) : "");
	}

	/** Waits for the condition; on a timeout the test fails with the server's log. */
	public void await(BooleanSupplier condition) {
		await(condition, "the server");
	}

	/** Waits for the condition; on a timeout the test fails with what it waited for and the server's log. */
	public void await(BooleanSupplier condition, String what) {
		long end = System.currentTimeMillis() + Lsp.TIMEOUT_SECONDS * 1000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				String log;
				try {
					log = log();
				} catch (IOException e) {
					log = e.toString();
				}
				throw new AssertionError("timed out waiting for " + what + "\n" + log);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Sends shutdown and exit (if the server still runs), then ends the process if it does not end by itself. */
	@Override
	public void close() throws Exception {
		try {
			if (process.isAlive()) {
				launcher.getRemoteEndpoint().request("shutdown", null).get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
				launcher.getRemoteEndpoint().notify("exit", null);
			}
		} finally {
			if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
				process.destroyForcibly().waitFor();
			}
			listening.cancel(true);
			trace.close();
		}
	}
}
