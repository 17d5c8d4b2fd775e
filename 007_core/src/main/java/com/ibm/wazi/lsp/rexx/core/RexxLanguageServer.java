package com.ibm.wazi.lsp.rexx.core;

import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.LoggerFormatter;
import com.ibm.wazi.lsp.common.core.abilities.LSPProcessLanguageServer;
import com.ibm.wazi.lsp.common.core.feature.FutureObserver;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentParams;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentResponse;
import com.ibm.wazi.lsp.common.protocol.SetPreprocessorInformationParams;
import com.ibm.wazi.lsp.common.protocol.ZLanguageClient;
import com.ibm.wazi.lsp.common.telemetry.ServerMethod;
import com.ibm.wazi.lsp.common.telemetry.TelemetryEvent;
import com.ibm.wazi.lsp.rexx.core.diagnostic.DiagnosticPublisher;
import com.ibm.wazi.lsp.rexx.core.lsp.ExtendedREXXLanguageServer;
import com.ibm.wazi.lsp.rexx.core.lsp.REXXInitializationOptions;
import com.ibm.wazi.lsp.rexx.core.lsp.REXXInitializeParams;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.lsp4j.InitializeResult;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;
import org.eclipse.lsp4j.jsonrpc.CompletableFutures;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.eclipse.lsp4j.services.WorkspaceService;

/**
 * The main Rexx language server
 * 
 *
 */
public class RexxLanguageServer implements ExtendedREXXLanguageServer, LSPProcessLanguageServer {
	/**
	 * This is created on the first getInstance call and reused afterwards.
	 */
	private static RexxLanguageServer instance = null;

	private final RexxTextDocumentService textDocumentService = new RexxTextDocumentService();
	private final RexxWorkspaceService workspaceService = new RexxWorkspaceService();
	
	private RexxLanguageServerApplication application;
	
	private REXXInitializationOptions rexxInitializationOptions;

	private RexxLanguageClient client;

	private Integer rexxLSPParentProcessId;
	
	/**
	 * The shared virtual thread pool for asynchronous work.
	 * Each submitted task runs on its own virtual thread.
	 * The JSON-RPC launcher also uses this pool.
	 */
	public static final ExecutorService VIRTUAL_THREAD_EXECUTOR =
			Executors.newVirtualThreadPerTaskExecutor();

	/**
	 * The singleton constructor
	 */
	private RexxLanguageServer() {
		// do nothing
	}

	/**
	 * Gets or creates the single instance of the server
	 * 
	 * @return {@link RexxLanguageServer} - the server
	 */
	public static RexxLanguageServer getInstance() {
		if (RexxLanguageServer.instance == null) {
			RexxLanguageServer.instance = new RexxLanguageServer();
		}

		return RexxLanguageServer.instance;
	}
	
	/**
	 * Connects to the server's parent application
	 * @param application
	 */
	public void connectApplication(RexxLanguageServerApplication application) {
		this.application = application;
	}
	
	/**
	 * Connects to the server's language client
	 * 
	 * @param client - the language client
	 */
	public void connect(RexxLanguageClient client) {
		this.client = client;
	}

	/**
	 * The initialize hook of the server
	 * 
	 * @param params - the initialization parameters
	 */
	public CompletableFuture<InitializeResult> initialize(REXXInitializeParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.INITIALIZE));
		// The ID is stored before the async work so getLSPParentProcessId can answer the parent
		// watcher right away.
		this.rexxLSPParentProcessId = params.getProcessId();
		this.rexxInitializationOptions = params.getInitializationOptions();
		// Options may be absent. publishDiagnostics then treats publishing as enabled.
		if (this.rexxInitializationOptions != null) {
			LanguageServerPlugin.logInfo(
					String.format(
							"REXX LSP started with these options:%npublishDiagnostics: %b",
							this.rexxInitializationOptions.isPublishDiagnostics()
						)
					);
		}
		// The handler runs asynchronously and may request exit when the parent process ID is null.
		return CompletableFutures
				.computeAsync(cancelChecker -> InitializeHandler.initialize(
						params));
	}

	/**
	 * The shutdown hook in the lifecycle of the language server
	 */
	public CompletableFuture<Object> shutdown() {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.SHUTDOWN));
		// Diagnostics are cleared before the shutdown reply so the client holds no stale markers.
		DiagnosticPublisher.getInstance().clearAllDiagnostics();
		return CompletableFutures.computeAsync(cancelChecked -> new Object());
	}

	/**
	 * The exit hook of the language server
	 */
	public void exit() {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.EXIT));
		// This requires connectApplication to have run first; application is null until then.
		application.exit();
	}
	public TextDocumentService getTextDocumentService() {
		return textDocumentService;
	}

	public WorkspaceService getWorkspaceService() {
		return workspaceService;
	}

	@Override
	public void setPreprocessorInformation(SetPreprocessorInformationParams params) {
		// Nothing yet
	}

	@Override
	public void telemetryEvent(TelemetryEvent event) {
		// Telemetry events are only sent to non-Eclipse clients
		if(!InitializeHandler.isEclipse()) {
			// client is set by connect. Nothing is sent before isEclipse can be decided, which is
			// when clientName is still null.
			this.client.telemetryEvent(event);
		}
	}

	@Override
	public void publishDiagnostics(PublishDiagnosticsParams diagnostics) {
		// Diagnostics go out unless the options explicitly disable them. Having no options at all
		// means publish.
		if(
				this.rexxInitializationOptions == null
				|| this.rexxInitializationOptions.isPublishDiagnostics()
		) {
			this.client.publishDiagnostics(diagnostics);
		}
	}

	@Override
	public RequestDocumentResponse requestDocument(RequestDocumentParams params, CancelChecker cancelChecker) {
		RequestDocumentResponse result = null;
		
		// Only a client implementing ZLanguageClient can serve documents. Any other client gets
		// null.
		if (this.client instanceof ZLanguageClient) {
			ZLanguageClient provider = (ZLanguageClient) this.client;
			// The client's reply is observed together with cancelChecker, so a cancelled request
			// ends the observation.
			result = FutureObserver.observe(provider.requestDocument(params), cancelChecker);
		}
		
		return result;
	}

	@Override
	public long getLSPParentProcessId() {
		// 0 reports no known parent, both before initialize and when the client sent no ID.
		return this.rexxLSPParentProcessId != null
				? this.rexxLSPParentProcessId
				: 0;
	}

	@Override
	public void exit(int exitCode) {
		// The exit code is ignored; this takes the same path as the protocol exit notification.
		this.exit();
	}
}
