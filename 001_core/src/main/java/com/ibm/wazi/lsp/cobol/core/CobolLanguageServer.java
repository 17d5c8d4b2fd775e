/*
 * Implements the COBOL language server as one object that serves both the text-document and
 * workspace sides of the protocol, passing each request to a handler built for that call. Request
 * methods log the call, often send a telemetry event to the client, then run the handler through
 * CompletableFutures.computeAsync, which hands the handler a cancel checker. Document sync
 * notifications instead go to one shared DocumentSyncHandler. The client and sync handler must be
 * set by connect or connectClient, and the initialization options by initialize, before other
 * calls, because several methods dereference them without checks. A static singleton lets the
 * static getClient reach the connected client.
 */
package com.ibm.wazi.lsp.cobol.core;

import com.ibm.wazi.lsp.cobol.core.handlers.CICSCodeLensHandler;
import com.ibm.wazi.lsp.cobol.core.handlers.CodeActionHandler;
import com.ibm.wazi.lsp.cobol.core.handlers.CompletionHandler;
import com.ibm.wazi.lsp.cobol.core.handlers.ConfigurationHandler;
import com.ibm.wazi.lsp.cobol.core.handlers.DocumentFormatHandler;
import com.ibm.wazi.lsp.cobol.core.handlers.DocumentHighlightHandler;
import com.ibm.wazi.lsp.cobol.core.handlers.DocumentLinkHandler;
import com.ibm.wazi.lsp.cobol.core.handlers.DocumentSymbolHandler;
import com.ibm.wazi.lsp.cobol.core.handlers.DocumentSyncHandler;
import com.ibm.wazi.lsp.cobol.core.handlers.FoldingRangeHandler;
import com.ibm.wazi.lsp.cobol.core.handlers.GetDefinitionHandler;
import com.ibm.wazi.lsp.cobol.core.handlers.HoverHandler;
import com.ibm.wazi.lsp.cobol.core.handlers.InitHandler;
import com.ibm.wazi.lsp.cobol.core.handlers.PreprocessorHandler;
import com.ibm.wazi.lsp.cobol.core.handlers.ReferencesHandler;
import com.ibm.wazi.lsp.cobol.core.handlers.RenameHandler;
import com.ibm.wazi.lsp.cobol.core.handlers.SemanticTokensHandler;
import com.ibm.wazi.lsp.cobol.core.handlers.WatchedFilesHandler;
import com.ibm.wazi.lsp.cobol.core.handlers.WorkspaceExecuteCommandHandler;
import com.ibm.wazi.lsp.cobol.core.lsp.COBOLInitializationOptions;
import com.ibm.wazi.lsp.cobol.core.lsp.COBOLInitializeParams;
import com.ibm.wazi.lsp.cobol.core.lsp.ExtendedCOBOLLanguageServer;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.LoggerFormatter;
import com.ibm.wazi.lsp.common.core.abilities.LSPProcessLanguageServer;
import com.ibm.wazi.lsp.common.core.feature.FutureObserver;
import com.ibm.wazi.lsp.common.core.lsp.ExtendedInitializeResult;
import com.ibm.wazi.lsp.common.protocol.DocumentEncodingParams;
import com.ibm.wazi.lsp.common.protocol.DocumentEncodingResponse;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentParams;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentResponse;
import com.ibm.wazi.lsp.common.protocol.SetPreprocessorInformationParams;
import com.ibm.wazi.lsp.common.protocol.ZLanguageClient;
import com.ibm.wazi.lsp.common.telemetry.ServerLanguage;
import com.ibm.wazi.lsp.common.telemetry.ServerMethod;
import com.ibm.wazi.lsp.common.telemetry.TelemetryEvent;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.CodeLens;
import org.eclipse.lsp4j.CodeLensParams;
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
import org.eclipse.lsp4j.DocumentFormattingParams;
import org.eclipse.lsp4j.DocumentHighlight;
import org.eclipse.lsp4j.DocumentHighlightParams;
import org.eclipse.lsp4j.DocumentLink;
import org.eclipse.lsp4j.DocumentLinkParams;
import org.eclipse.lsp4j.DocumentOnTypeFormattingParams;
import org.eclipse.lsp4j.DocumentRangeFormattingParams;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.FoldingRange;
import org.eclipse.lsp4j.FoldingRangeRequestParams;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.LocationLink;
import org.eclipse.lsp4j.ReferenceParams;
import org.eclipse.lsp4j.RenameParams;
import org.eclipse.lsp4j.SemanticTokens;
import org.eclipse.lsp4j.SemanticTokensParams;
import org.eclipse.lsp4j.SignatureHelp;
import org.eclipse.lsp4j.SignatureHelpParams;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.WorkspaceSymbol;
import org.eclipse.lsp4j.WorkspaceSymbolParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;
import org.eclipse.lsp4j.jsonrpc.CompletableFutures;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.eclipse.lsp4j.services.WorkspaceService;

/**
 * COBOL LSP implementation.
 * 
 *
 */
@SuppressWarnings("restriction")
public class CobolLanguageServer implements ExtendedCOBOLLanguageServer, TextDocumentService, WorkspaceService, LSPProcessLanguageServer {
	/**
	 * Created lazily by getInstance, and replaced by initialize so that static lookups resolve to
	 * the server that was actually initialized.
	 */
	private static CobolLanguageServer instance = null;
	/**
	 * One instance holds document state for every sync notification; it is replaced whenever a
	 * client is connected.
	 */
	private DocumentSyncHandler documentSyncHandler;
	/**
	 * Single-thread scheduler whose only shown use is being shut down in exit(int).
	 */
	private final ScheduledExecutorService delayer = Executors.newScheduledThreadPool(1);
	/**
	 * Boxed so a missing process id stays null; getLSPParentProcessId turns null into 0.
	 */
	private Integer cobolParentProcessId;
	/**
	 * Null until initialize runs; handlers for code lens, highlight, formatting, semantic tokens,
	 * watched files and document sync all read it.
	 */
	private COBOLInitializationOptions cobolInitializationOptions;
	/**
	 * Set by connect or connectClient; the static getClient reads it through the singleton.
	 */
	private COBOLLanguageClient client;
	private CobolLanguageServerApplication application;
	
	/**
	 * Shared executor that exit(int) shuts down before the JVM terminates.
	 */
	public static ExecutorService VIRTUAL_THREAD_EXECUTOR;
	/**
	 * Lowercasing first makes the match case-insensitive, so an os.name of "z/OS" sets the flag.
	 */
	private static final boolean ZOS_OS = System.getProperty("os.name").toLowerCase().indexOf( "z/os" ) >= 0; //$NON-NLS-1$ //$NON-NLS-2$

	static {
		// on z/OS a plain cached thread pool is used instead of virtual threads
		if(ZOS_OS) {
			VIRTUAL_THREAD_EXECUTOR = Executors.newCachedThreadPool();
		} else {
			// Virtual-thread executors need a Java runtime of version 21 or later.
			VIRTUAL_THREAD_EXECUTOR = Executors.newVirtualThreadPerTaskExecutor();
		}
	}
	
	/**
	 * Not synchronized, so two first calls racing on different threads could each create an
	 * instance; in practice initialize overwrites it with the serving instance.
	 */
	public static CobolLanguageServer getInstance() {
		if (instance==null) {
			instance = new CobolLanguageServer();
		}
		return instance;
	}
	
	private static void setInstance(CobolLanguageServer server) {
		instance = server;
	}
	
	/**
	 * Same effect as connect: any document state held by the previous sync handler is dropped with
	 * it.
	 */
	public void connectClient(COBOLLanguageClient connection) {
		this.client = connection;
		this.documentSyncHandler = new DocumentSyncHandler();
	}

	/**
	 * Runs the init handler synchronously on the caller's thread, then wraps its result in an
	 * already-completed future.
	 */
	@Override
	public CompletableFuture<ExtendedInitializeResult> initialize(COBOLInitializeParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.INITIALIZE));
		InitHandler handler = new InitHandler();
		// extract the cobol specific initialization options here
		this.cobolParentProcessId = params.getProcessId();
		// The params must carry initialization options, since the next lines dereference them.
		this.cobolInitializationOptions = params.getInitializationOptions();
		this.cobolInitializationOptions.setCompilerOptions(params.getInitializationOptions().getCompilerOptions());
		this.cobolInitializationOptions.setCodeFoldingSetting(params.getInitializationOptions().getCodeFoldingSetting());
		// Both null and a zero-length array take the else branch. For example, null becomes new
		// String[0], which the log line below prints as "[]".
		if (params.getInitializationOptions().getCICSSupportedResources() != null && params.getInitializationOptions().getCICSSupportedResources().length>0) {
			this.cobolInitializationOptions.setCICSSupportedResources(params.getInitializationOptions().getCICSSupportedResources());
		} else {
			// CICS supports resource is null, use empty array to avoid null
			// pointer exceptions in the code
			this.cobolInitializationOptions.setCICSSupportedResources(new String[0]);
		}
		this.cobolInitializationOptions.setValidateSemanticTokens(params.getInitializationOptions().getValidateSemanticTokens());

		
		LanguageServerPlugin.logInfo(String.format(
				"COBOL LSP started with these options:%n" + 
				"isEnableUnreachableCodeWarnings: %b%n" + 
				"isEnableUnusedVariableWarnings: %b%n" + 
				"isPublishDiagnostics: %b%n" + 
				"includeFileExtensions: %s%n" + 
				"enableCodeFolding: %b%n" +
				"CICSSupportedResources: %s%n" +
				"validateSemanticTokens: %b%n",
				cobolInitializationOptions.isEnableUnreachableCodeWarnings(),
				cobolInitializationOptions.isEnableUnusedVariableWarnings(),
				cobolInitializationOptions.isPublishDiagnostics(),
				Arrays.toString(cobolInitializationOptions.getIncludeFileExtensions()),
				cobolInitializationOptions.getCodeFoldingSetting(),
				Arrays.toString(cobolInitializationOptions.getCICSSupportedResources()),
				cobolInitializationOptions.getValidateSemanticTokens()));

		// Done after the options are stored, so static callers of getInstance or getClient see a
		// fully set-up server.
		setInstance(this);
		return CompletableFuture.completedFuture(handler.initialize(params));
	}

	@Override
	public CompletableFuture<List<FoldingRange>> foldingRange(FoldingRangeRequestParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.FOLDING_RANGE));
		FoldingRangeHandler handler = new FoldingRangeHandler();
		// computeAsync supplies a CancelChecker, here named code, that the handler can poll to
		// stop early when the client cancels.
		return CompletableFutures.computeAsync(code -> handler.computeFoldingRanges(params, code));
	}
	
	@SuppressWarnings("unused")
	@Override
	public CompletableFuture<Object> shutdown() {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.SHUTDOWN));

		// Completes with a placeholder object and releases nothing; cleanup happens only in
		// exit(int).
		return CompletableFutures.computeAsync(monitor ->  new Object());
	}

	@Override
	public void exit() {
		// The no-argument exit always reports success, with code 0.
		exit(0);
	}

	@Override
	public void exit(int exitCode) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.EXIT));
		if (getApplication()!=null) {
			getApplication().exit();
		}
		this.delayer.shutdown();
		VIRTUAL_THREAD_EXECUTOR.shutdown();
		System.exit(exitCode);
	}

	@Override
	public TextDocumentService getTextDocumentService() {
		// This class implements TextDocumentService itself, so it returns itself; the same holds
		// for the workspace service below.
		return this;
	}

	@Override
	public WorkspaceService getWorkspaceService() {
		return this;
	}

	@Override
	public CompletableFuture<Either<List<? extends SymbolInformation>, List<? extends WorkspaceSymbol>>> symbol(
			WorkspaceSymbolParams params) {
		return null;
	}

	@Override
	public void didChangeConfiguration(DidChangeConfigurationParams params) {
		ConfigurationHandler handler = new ConfigurationHandler();
		handler.change(params);
	}

	@Override
	public void didChangeWatchedFiles(DidChangeWatchedFilesParams params) {				
			WatchedFilesHandler handler = new WatchedFilesHandler();
			// Runs synchronously on the notifying thread, and needs the options from initialize.
			handler.updateCache(params, cobolInitializationOptions);		
	}

	@Override
	public CompletableFuture<Either<List<CompletionItem>, CompletionList>> completion(CompletionParams position) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.COMPLETION));
		CompletionHandler handler = new CompletionHandler();
		return CompletableFutures.computeAsync(code -> { return handler.computeCompletionItems(position, code);} );
	}

	@SuppressWarnings("unused")
	@Override
	public CompletableFuture<CompletionItem> resolveCompletionItem(CompletionItem unresolved) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.RESOLVE_COMPLETION_ITEM));

		// No extra detail is computed; the item is returned exactly as received.
		return CompletableFutures.computeAsync(monitor -> { return unresolved; });
	}

	@Override
	public CompletableFuture<Hover> hover(HoverParams position) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.HOVER));
		HoverHandler handler = new HoverHandler();
		return CompletableFutures.computeAsync(code -> handler.computeHover(position, code));
	}

	@Override
	public CompletableFuture<SignatureHelp> signatureHelp(SignatureHelpParams position) {
		return null;
	}

	@Override
	public CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> definition(
			DefinitionParams position) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DEFINITION));
		// getClient goes through the singleton, so a client must already be connected or this
		// throws before any definition work starts.
		getClient().telemetryEvent(new TelemetryEvent(ServerMethod.DEFINITION, ServerLanguage.COBOL));
		GetDefinitionHandler handler = new GetDefinitionHandler();
		// The handler's list of plain Locations is returned as the left variant; LocationLinks are
		// never produced here.
		return CompletableFutures.computeAsync(code -> Either.forLeft(handler.getDefinition(position, code)));
	}

	@Override
	public CompletableFuture<List<? extends CodeLens>> codeLens(CodeLensParams params) {
	    LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.CODE_LENS));
	    getClient().telemetryEvent(new TelemetryEvent(ServerMethod.CODE_LENS, ServerLanguage.COBOL));
	    CICSCodeLensHandler handler = new CICSCodeLensHandler();
	    // The options field is read when the task runs, not when the request arrives.
	    return CompletableFutures.computeAsync(code -> handler.getCodeLens(params, this.cobolInitializationOptions, code));
	}

	@Override
	public CompletableFuture<List<? extends Location>> references(ReferenceParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.REFERENCES));
		getClient().telemetryEvent(new TelemetryEvent(ServerMethod.REFERENCES, ServerLanguage.COBOL));
		ReferencesHandler handler = new ReferencesHandler();
		return CompletableFutures.computeAsync(code -> handler.references(params, code));
	}

	@Override
	public CompletableFuture<List<? extends DocumentHighlight>> documentHighlight(DocumentHighlightParams position) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DOCUMENT_HIGHLIGHT));
		DocumentHighlightHandler handler = new DocumentHighlightHandler();
		// Highlighting also receives the initialization options, unlike hover or references.
		return CompletableFutures
				.computeAsync(code -> handler.documentHighlight(position, this.cobolInitializationOptions, code));
	}

	@Override
	public CompletableFuture<List<DocumentLink>> documentLink(DocumentLinkParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DOCUMENT_LINK));
		DocumentLinkHandler handler = new DocumentLinkHandler();
		return CompletableFutures.computeAsync(code -> handler.getDocumentLinks(params, code));
	}

	@SuppressWarnings("unused")
	@Override
	public CompletableFuture<List<Either<SymbolInformation, DocumentSymbol>>> documentSymbol(
			DocumentSymbolParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DOCUMENT_SYMBOL));
		DocumentSymbolHandler handler = new DocumentSymbolHandler();
		return CompletableFutures.computeAsync(code -> handler.getSymbols(params, code));
	}

	@Override
	public CompletableFuture<Object> executeCommand(ExecuteCommandParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.EXECUTE_COMMAND));
		WorkspaceExecuteCommandHandler handler = new WorkspaceExecuteCommandHandler();
		return CompletableFutures.computeAsync(code -> handler.executeCommand(params, code));
	}

	@SuppressWarnings("unused")
	@Override
	public CompletableFuture<List<Either<Command, CodeAction>>> codeAction(CodeActionParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.CODE_ACTION));
		return CompletableFutures.computeAsync(code -> {
				// Code actions use a static handler method, so no handler object is created.
				return CodeActionHandler.getCodeActionCommands(params, code);
			});
	}

	@Override
	public CompletableFuture<List<? extends TextEdit>> formatting(DocumentFormattingParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DOCUMENT_FORMATTING));
		getClient().telemetryEvent(new TelemetryEvent(ServerMethod.DOCUMENT_FORMATTING, ServerLanguage.COBOL));
		// The include-file extensions are read inside the async task, so initialize must have run
		// by the time it executes.
		return CompletableFutures.computeAsync(code -> DocumentFormatHandler.formatting(params,
				this.cobolInitializationOptions.getIncludeFileExtensions(), code));
	}

	@Override
	public CompletableFuture<List<? extends TextEdit>> rangeFormatting(DocumentRangeFormattingParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DOCUMENT_RANGE_FORMATTING));
		getClient().telemetryEvent(new TelemetryEvent(ServerMethod.DOCUMENT_RANGE_FORMATTING, ServerLanguage.COBOL));
		// Range formatting uses the same extension list as whole-document formatting.
		return CompletableFutures.computeAsync(code -> DocumentFormatHandler.rangeFormatting(params,
				this.cobolInitializationOptions.getIncludeFileExtensions(), code));
	}

	@Override
	public CompletableFuture<List<? extends TextEdit>> onTypeFormatting(DocumentOnTypeFormattingParams params) {
		return null;
	}

	@Override
	public CompletableFuture<WorkspaceEdit> rename(RenameParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.RENAME));
		getClient().telemetryEvent(new TelemetryEvent(ServerMethod.RENAME, ServerLanguage.COBOL));
		RenameHandler handler = new RenameHandler();
		return CompletableFutures.computeAsync(code -> handler.doRename(params, code));
	}

	@Override
	public void didOpen(DidOpenTextDocumentParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DID_OPEN));
		getClient().telemetryEvent(new TelemetryEvent(ServerMethod.DID_OPEN, ServerLanguage.COBOL));
		// Needs both the sync handler from connect and the options from initialize; a didOpen that
		// arrives before either throws a NullPointerException.
		this.documentSyncHandler.didOpen(params, this.cobolInitializationOptions);
	}

	@Override
	public void didChange(DidChangeTextDocumentParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DID_CHANGE));
		// Change events are not reported to telemetry, unlike open, close and save.
		this.documentSyncHandler.didChange(params, this.cobolInitializationOptions);
	}
	
	@Override
	public void didClose(DidCloseTextDocumentParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DID_CLOSE));
		getClient().telemetryEvent(new TelemetryEvent(ServerMethod.DID_CLOSE, ServerLanguage.COBOL));
		// Closing needs no options, only the shared sync handler.
		this.documentSyncHandler.didClose(params);
	}

	@Override
	public void didSave(DidSaveTextDocumentParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DID_SAVE));
		getClient().telemetryEvent(new TelemetryEvent(ServerMethod.DID_SAVE, ServerLanguage.COBOL));

		this.documentSyncHandler.didSave(params);
	}

	@Override
	public CompletableFuture<SemanticTokens> semanticTokensFull(SemanticTokensParams params) {
		LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.SEMANTIC_TOKENS_FULL));
		SemanticTokensHandler handler = new SemanticTokensHandler();
		// The validation flag is copied onto the handler on the calling thread, before the async
		// task starts.
		handler.setValidateCicsSemanticTokens(this.cobolInitializationOptions.getValidateSemanticTokens());
		return CompletableFutures.computeAsync(code -> handler.getSemanticTokens(params, code));
	}

	@Override
	public RequestDocumentResponse requestDocument(RequestDocumentParams params, CancelChecker code) {
		RequestDocumentResponse result = null;
		if (this.client instanceof ZLanguageClient) {
			ZLanguageClient provider = (ZLanguageClient) this.client;

			result = FutureObserver.observe(provider.requestDocument(params), code);
		}
		return result;
	}

	@Override
	public DocumentEncodingResponse requestDocumentCodepage(DocumentEncodingParams params, CancelChecker code) {
		DocumentEncodingResponse result = null;
		if (this.client instanceof ZLanguageClient) {
			ZLanguageClient provider = (ZLanguageClient) this.client;

			// Same blocking pattern as requestDocument: the result is null when no client is
			// connected.
			result = FutureObserver.observe(provider.requestDocumentCodepage(params), code);
		}
		return result;
	}
	
	 @Override
	    public void setPreprocessorInformation(SetPreprocessorInformationParams params) {
	        LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.PREPROCESSOR_INFORMATION));
	    	// The preprocessor details are handed to the handler together with the options from
	    	// initialize.
	    	PreprocessorHandler.setInformation(params, this.cobolInitializationOptions);
	    }

	/**
	 * Before initialize, getInstance may create a fresh server with no client, and this then
	 * returns null.
	 */
	public static COBOLLanguageClient getClient() {
		return getInstance().client;
	}
	
	@Override
	public long getLSPParentProcessId() {
		// Unboxes the stored id. For example, a null id gives 0, and an id of 4711 gives 4711L.
		return this.cobolParentProcessId != null ? this.cobolParentProcessId : 0;
	}
	
	@Override
	public COBOLInitializationOptions getInitOptions() {
		return this.cobolInitializationOptions;
	}

	@Override
	public void connect(COBOLLanguageClient client) {
		// The sync handler is rebuilt on every connect, so reconnecting discards earlier document
		// state.
		this.client = client;
		this.documentSyncHandler = new DocumentSyncHandler();
		
	}

	@Override
	public CobolLanguageServerApplication getApplication() {
		return application;
	}

	@Override
	public void connectApplication(CobolLanguageServerApplication application) {
		// Stored so that exit(int) can stop the application before the JVM terminates.
		this.application = application;
	}

}
