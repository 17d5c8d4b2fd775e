/*
 * A single server object answers LSP text-document and workspace messages and also sends calls
 * back to the client. Open, change and close notifications go to a DocumentSyncHandler created in
 * connect. Feature requests run asynchronously in per-feature handlers that receive the lsp4j
 * cancel checker. Requests for documents, maclibs and remote scans, plus telemetry, diagnostics
 * and progress, go through the client proxy set by connect, so connect must run before any of
 * them. Exit wakes the application's main thread, stops both executors and ends the JVM.
 */
package com.ibm.wazi.lsp.hlasm.core;

import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.LoggerFormatter;
import com.ibm.wazi.lsp.common.core.abilities.LSPProcessLanguageServer;
import com.ibm.wazi.lsp.common.core.feature.FutureObserver;
import com.ibm.wazi.lsp.common.core.lsp.ExtendedInitializeResult;
import com.ibm.wazi.lsp.common.protocol.IncludeCountParams;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentParams;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentResponse;
import com.ibm.wazi.lsp.common.protocol.SetPreprocessorInformationParams;
import com.ibm.wazi.lsp.common.protocol.ZLanguageClient;
import com.ibm.wazi.lsp.common.telemetry.ServerLanguage;
import com.ibm.wazi.lsp.common.telemetry.ServerMethod;
import com.ibm.wazi.lsp.common.telemetry.TelemetryEvent;
import com.ibm.wazi.lsp.hlasm.core.handlers.CodeActionHandler;
import com.ibm.wazi.lsp.hlasm.core.handlers.CompletionHandler;
import com.ibm.wazi.lsp.hlasm.core.handlers.ConfigurationHandler;
import com.ibm.wazi.lsp.hlasm.core.handlers.DocumentLinkHandler;
import com.ibm.wazi.lsp.hlasm.core.handlers.DocumentSymbolHandler;
import com.ibm.wazi.lsp.hlasm.core.handlers.DocumentSyncHandler;
import com.ibm.wazi.lsp.hlasm.core.handlers.FoldingRangeHandler;
import com.ibm.wazi.lsp.hlasm.core.handlers.GetDefinitionHandler;
import com.ibm.wazi.lsp.hlasm.core.handlers.HoverHandler;
import com.ibm.wazi.lsp.hlasm.core.handlers.InitHandler;
import com.ibm.wazi.lsp.hlasm.core.handlers.ReferenceHandler;
import com.ibm.wazi.lsp.hlasm.core.handlers.SemanticTokensHandler;
import com.ibm.wazi.lsp.hlasm.core.handlers.WatchedFilesHandler;
import com.ibm.wazi.lsp.hlasm.core.handlers.WorkspaceExecuteCommandHandler;
import com.ibm.wazi.lsp.hlasm.core.lsp.ExtendedHLASMLanguageServer;
import com.ibm.wazi.lsp.hlasm.core.lsp.HLASMInitializeParams;
import com.ibm.wazi.lsp.hlasm.core.lsp.HLASMSettings;
import com.ibm.wazi.lsp.hlasm.core.lsp.RemoteMaclibScanResponse;
import com.ibm.wazi.lsp.hlasm.core.lsp.RequestRemoteMaclibScanParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.DefinitionParams;
import org.eclipse.lsp4j.DidChangeConfigurationParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidChangeWatchedFilesParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.DocumentLink;
import org.eclipse.lsp4j.DocumentLinkParams;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.FoldingRange;
import org.eclipse.lsp4j.FoldingRangeRequestParams;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.LocationLink;
import org.eclipse.lsp4j.ProgressParams;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.ReferenceParams;
import org.eclipse.lsp4j.SemanticTokens;
import org.eclipse.lsp4j.SemanticTokensParams;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.WorkDoneProgressCreateParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;
import org.eclipse.lsp4j.jsonrpc.CompletableFutures;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.eclipse.lsp4j.services.WorkspaceService;

public class HLASMLanguageServer
		implements ExtendedHLASMLanguageServer, TextDocumentService, WorkspaceService, LSPProcessLanguageServer {

	/**
	 * Created on the first getInstance call. The application and the launcher both use this one
	 * object.
	 */
	private static HLASMLanguageServer instance = null;
	private DocumentSyncHandler documentSyncHandler;
	/**
	 * Scheduler with one thread, handed out by getDelayer and shut down in exit.
	 */
	private final ScheduledExecutorService delayer = Executors.newScheduledThreadPool(1);
	/**
	 * Set in initialize from the client's process id and null before that. getLSPParentProcessId
	 * reports the null case as 0.
	 */
	private Integer hlasmLSPParentProcessId;

	/**
	 * Remote proxy from the lsp4j launcher. It stays null until connect runs.
	 */
	private HLASMLanguageClient client;

	private HLASMLanguageServerApplication application;

	/**
	 * Gives each task its own virtual thread. The launcher uses it for message handling, and exit
	 * shuts it down, after which it takes no new tasks.
	 */
	public static final ExecutorService VIRTUAL_THREAD_EXECUTOR = Executors.newVirtualThreadPerTaskExecutor();

	public static HLASMLanguageServer getInstance() {
		if (instance == null) {
			instance = new HLASMLanguageServer();
		}
		return instance;
	}

	public DocumentSyncHandler getDocumentSyncHandler() {
		return documentSyncHandler;
	}

	public ScheduledExecutorService getDelayer() {
		return delayer;
	}

	public Integer getHlasmLSPParentProcessId() {
		return hlasmLSPParentProcessId;
	}

	public HLASMLanguageClient getClient() {
		return client;
	}

	public HLASMLanguageServerApplication getApplication() {
		return application;
	}

	/**
	 * Must run before any document notification, because getDocumentSyncHandler returns null until
	 * now. Each call replaces the sync handler with a new one.
	 */
	public void connect(HLASMLanguageClient client) {
		this.client = client;
		this.documentSyncHandler = new DocumentSyncHandler();
	}

	public void connectApplication(HLASMLanguageServerApplication application) {
		this.application = application;
	}

	@Override
	public CompletableFuture<ExtendedInitializeResult> initialize(HLASMInitializeParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.INITIALIZE));
		// A null process id means no parent was given. exit() then ends the JVM through
		// System.exit, so the lines below only run with a non-null id.
		boolean parentStarted = isParentProcessStarted(params.getProcessId());
		if (!parentStarted) {
			exit(); // No parent process id was given, so exit.
		}
		hlasmLSPParentProcessId = params.getProcessId();
		LanguageServerPlugin.logInfo(String.format("HLASM LSP started with these options:%npublishDiagnostics: %b",
				HLASMSettings.isPublishDiagnosticsEnabled()));
		// InitHandler builds the result synchronously, so the returned future is already complete.
		return CompletableFuture.completedFuture(InitHandler.initialize(params));
	}

	@Override
	public CompletableFuture<Object> shutdown() {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.SHUTDOWN));
		// Completes with a non-null placeholder. The process keeps running until the exit
		// notification arrives.
		return CompletableFutures.computeAsync(code -> {
			return new Object();
		});
	}

	@Override
	public void exit() {
		exit(0);
	}

	/**
	 * The order matters. application.exit wakes the main thread from its wait, the two executors
	 * stop taking new tasks, and then System.exit ends the JVM with the given code, which is 0
	 * when called from the LSP exit notification.
	 */
	public void exit(int exitCode) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.EXIT));

		// If connectApplication was never called, getApplication returns null here.
		getApplication().exit();
		getDelayer().shutdown();
		VIRTUAL_THREAD_EXECUTOR.shutdown();

		System.exit(exitCode);
	}

	@Override
	public WorkspaceService getWorkspaceService() {
		return this;
	}

	@Override
	public TextDocumentService getTextDocumentService() {
		return this;
	}

	@Override
	public void didChangeWatchedFiles(DidChangeWatchedFilesParams params) {
		// A new handler is built for each notification. This class keeps no handler between calls.
		WatchedFilesHandler handler = new WatchedFilesHandler();
		handler.updateCache(params);
	}

	@Override
	public void didChangeConfiguration(DidChangeConfigurationParams params) {
		ConfigurationHandler handler = new ConfigurationHandler();
		handler.change(params);
	}

	@Override
	public void didOpen(DidOpenTextDocumentParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DID_OPEN));
		// Telemetry is sent for open, close and save, but not for change.
		telemetryEvent(new TelemetryEvent(ServerMethod.DID_OPEN, ServerLanguage.HLASM));
		getDocumentSyncHandler().didOpen(params);
	}

	@Override
	public void didChange(DidChangeTextDocumentParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DID_CHANGE));
		getDocumentSyncHandler().didChange(params);
	}

	@Override
	public void didClose(DidCloseTextDocumentParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DID_CLOSE));
		telemetryEvent(new TelemetryEvent(ServerMethod.DID_CLOSE, ServerLanguage.HLASM));
		getDocumentSyncHandler().didClose(params);
	}

	@Override
	public void didSave(DidSaveTextDocumentParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DID_SAVE));
		telemetryEvent(new TelemetryEvent(ServerMethod.DID_SAVE, ServerLanguage.HLASM));
	}

	@Override
	public CompletableFuture<Either<List<CompletionItem>, CompletionList>> completion(CompletionParams position) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.COMPLETION));
		// computeAsync runs the handler off the message thread and passes code, a CancelChecker
		// that reports whether the client cancelled. The handler can poll it to stop early.
		return CompletableFutures.computeAsync(code -> {
			return CompletionHandler.computeCompletionItems(position, code);
		});
	}

	@Override
	public CompletableFuture<CompletionItem> resolveCompletionItem(CompletionItem unresolved) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.RESOLVE_COMPLETION_ITEM));
		// Items are returned unchanged, so all completion detail must already be filled in by
		// computeCompletionItems.
		return CompletableFutures.computeAsync(code -> {
			return unresolved;
		});
	}

	@Override
	public CompletableFuture<Hover> hover(HoverParams position) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.HOVER));
		return CompletableFutures.computeAsync(code -> {
			return HoverHandler.computeHover(position, code);
		});
	}

	@Override
	public CompletableFuture<List<Either<SymbolInformation, DocumentSymbol>>> documentSymbol(
			DocumentSymbolParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DOCUMENT_SYMBOL));
		return CompletableFutures.computeAsync(code -> {
			return DocumentSymbolHandler.getSymbols(params, code);
		});
	}

	@Override
	public CompletableFuture<List<Either<Command, CodeAction>>> codeAction(CodeActionParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.CODE_ACTION));
		return CompletableFutures.computeAsync(code -> {
			return CodeActionHandler.getCodeAction(params, code);
		});
	}

	@Override
	public CompletableFuture<List<? extends Location>> references(ReferenceParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.REFERENCES));
		telemetryEvent(new TelemetryEvent(ServerMethod.REFERENCES, ServerLanguage.HLASM));
		return CompletableFutures.computeAsync(code -> {
			return ReferenceHandler.findReferences(params, code);
		});
	}

	@Override
	public CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> definition(
			DefinitionParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DEFINITION));
		telemetryEvent(new TelemetryEvent(ServerMethod.DEFINITION, ServerLanguage.HLASM));
		return CompletableFutures.computeAsync(code -> {
			return GetDefinitionHandler.getDefinition(params, code);
		});
	}

	@Override
	public CompletableFuture<Object> executeCommand(ExecuteCommandParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.EXECUTE_COMMAND));
		// The handler is constructed on the calling thread before the async task starts, as it is
		// for folding ranges and semantic tokens.
		WorkspaceExecuteCommandHandler handler = new WorkspaceExecuteCommandHandler();
		return CompletableFutures.computeAsync(code -> {
			return handler.executeCommand(params, code);
		});
	}

	@Override
	public CompletableFuture<List<DocumentLink>> documentLink(DocumentLinkParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DOCUMENT_LINK));
		return CompletableFutures.computeAsync(code -> {
			return DocumentLinkHandler.getDocumentLinks(params, code);
		});
	}

	@Override
	public CompletableFuture<List<FoldingRange>> foldingRange(FoldingRangeRequestParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.FOLDING_RANGE));
		FoldingRangeHandler handler = new FoldingRangeHandler();
		return CompletableFutures.computeAsync(code -> {
			return handler.computeFoldingRanges(params, code);
		});
	}

	@Override
	public CompletableFuture<SemanticTokens> semanticTokensFull(SemanticTokensParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.SEMANTIC_TOKENS_FULL));
		SemanticTokensHandler handler = new SemanticTokensHandler();
		return CompletableFutures.computeAsync(code -> {
			return handler.getSemanticTokens(params, code);
		});
	}

	@Override
	public RequestDocumentResponse requestDocument(RequestDocumentParams params) {
		// Blocks for up to 30 seconds. On timeout, failure or interruption it logs and returns
		// null, so callers must expect null.
		RequestDocumentResponse result = null;
		// HLASMLanguageClient extends ZLanguageClient, so this check is false only while client is
		// still null.
		if (getClient() instanceof ZLanguageClient) {
			try {
				result = getClient().requestDocument(params).get(30, TimeUnit.SECONDS);
			} catch (TimeoutException e) {
				LanguageServerPlugin.logException(e.getMessage(), e);
			} catch (InterruptedException | ExecutionException e) {
				LanguageServerPlugin.logException(e.getMessage(), e);
				// Restores the interrupt flag that catching InterruptedException cleared, so the
				// caller's thread still sees the interruption.
				if (e instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
			}
		}
		return result;
	}

	@Override
	public RequestDocumentResponse requestDocument(RequestDocumentParams params, CancelChecker code) {
		// Sends the same request with no fixed timeout. FutureObserver waits using the given
		// cancel checker instead.
		RequestDocumentResponse result = null;
		if (getClient() instanceof ZLanguageClient) {
			result = FutureObserver.observe(getClient().requestDocument(params), code);
		}
		return result;
	}

	@Override
	public void requestMaclibs(String params) {
		if (getClient() instanceof ZLanguageClient) {
			try {
				// Waits up to 10 seconds only for the client to finish. The reply value is
				// discarded, and failures are logged, not thrown.
				getClient().requestMaclibs(params).get(10, TimeUnit.SECONDS);
			} catch (TimeoutException e) {
				LanguageServerPlugin.logException(e.getMessage(), e);
			} catch (InterruptedException | ExecutionException e) {
				LanguageServerPlugin.logException(e.getMessage(), e);
				if (e instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	@Override
	public RemoteMaclibScanResponse requestRemoteMaclibScan(RequestRemoteMaclibScanParams params) {
		// Null here means no client, a timeout, a failure or a null reply. Only a non-null reply
		// is logged with its status.
		RemoteMaclibScanResponse result = null;
		if (getClient() instanceof HLASMLanguageClient) {
			try {
				LanguageServerPlugin.logInfo("Sending remote maclib scan request to client");
				// Waits up to 20 seconds for the client's scan result.
				result = getClient().requestRemoteMaclibScan(params).get(20, TimeUnit.SECONDS);
				if (result != null) {
					LanguageServerPlugin.logInfo("Received response from client: " + result.getStatus());
				}
			} catch (TimeoutException e) {
				LanguageServerPlugin.logException(e.getMessage(), e);
			} catch (InterruptedException | ExecutionException e) {
				LanguageServerPlugin.logException(e.getMessage(), e);
				if (e instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
			}
		}
		return result;
	}

	@Override
	public void setPreprocessorInformation(SetPreprocessorInformationParams params) {
		// not used by the HLASM language server
	}

	@Override
	public CompletableFuture<Void> createProgress(WorkDoneProgressCreateParams params) {
		// Progress calls go straight to the client proxy and need connect to have run.
		return getClient().createProgress(params);
	}

	@Override
	public void notifyProgress(ProgressParams params) {
		getClient().notifyProgress(params);
	}

	@Override
	public void telemetryEvent(TelemetryEvent event) {
		// Telemetry and include counts are both sent only when isIDz() is false.
		if (!HLASMSettings.isIDz()) {
			getClient().telemetryEvent(event);
		}
	}

	@Override
	public void includeCountEvent(IncludeCountParams event) {
		if (!HLASMSettings.isIDz()) {
			client.sendIncludeCount(event);
		}
	}

	@Override
	public void publishDiagnostics(PublishDiagnosticsParams diagnostics) {
		// Diagnostics are dropped entirely when publishing is disabled in HLASMSettings.
		if (HLASMSettings.isPublishDiagnosticsEnabled()) {
			getClient().publishDiagnostics(diagnostics);
		}
	}

	/**
	 * Sends an empty list for the URI to clear its diagnostics. Unlike publishDiagnostics it
	 * ignores the publish setting, so old markers are cleared either way.
	 */
	public void publishClearedDiagnostics(String uri) {
		PublishDiagnosticsParams diagnostics = new PublishDiagnosticsParams(uri, new ArrayList<>());
		getClient().publishDiagnostics(diagnostics);
	}

	private boolean isParentProcessStarted(Integer processId) {
		if (processId != null) {
			return true;
		}
		return false;
	}

	@Override
	public long getLSPParentProcessId() {
		// Reports 0 when initialize has not yet stored a parent id.
		return hlasmLSPParentProcessId != null ? getHlasmLSPParentProcessId() : 0;
	}

}
