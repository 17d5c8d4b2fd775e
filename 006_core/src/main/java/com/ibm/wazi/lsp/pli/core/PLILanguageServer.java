/*
 * Serves PLI language requests from one object that is the language server, its text document
 * service and its workspace service at once, so the client calls each request method directly on
 * it. Each request method logs the call, and some also send a telemetry event to the client; the
 * method then builds a fresh handler and runs its work asynchronously with a cancel checker.
 * Notifications such as didOpen and didChange instead run synchronously on one shared
 * DocumentSyncHandler. Calls must come in order: connect or connectClient first, so the client and
 * sync handler exist, then initialize, which stores the process id, compiler options and
 * initialization options that later requests read. A static instance ties this together:
 * getInstance creates one lazily, initialize replaces it with the initialized server, and the
 * static getClient reads the client from whichever object is current.
 */
package com.ibm.wazi.lsp.pli.core;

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
import com.ibm.wazi.lsp.pli.core.handlers.CICSCodeLensHandler;
import com.ibm.wazi.lsp.pli.core.handlers.CodeActionHandler;
import com.ibm.wazi.lsp.pli.core.handlers.CompletionHandler;
import com.ibm.wazi.lsp.pli.core.handlers.ConfigurationHandler;
import com.ibm.wazi.lsp.pli.core.handlers.DocumentHighlightHandler;
import com.ibm.wazi.lsp.pli.core.handlers.DocumentLinkHandler;
import com.ibm.wazi.lsp.pli.core.handlers.DocumentSymbolHandler;
import com.ibm.wazi.lsp.pli.core.handlers.DocumentSyncHandler;
import com.ibm.wazi.lsp.pli.core.handlers.FoldingRangeHandler;
import com.ibm.wazi.lsp.pli.core.handlers.GetDefinitionHandler;
import com.ibm.wazi.lsp.pli.core.handlers.HoverHandler;
import com.ibm.wazi.lsp.pli.core.handlers.InitHandler;
import com.ibm.wazi.lsp.pli.core.handlers.PreprocessorHandler;
import com.ibm.wazi.lsp.pli.core.handlers.ReferenceHandler;
import com.ibm.wazi.lsp.pli.core.handlers.RenameSymbolHandler;
import com.ibm.wazi.lsp.pli.core.handlers.SemanticTokensHandler;
import com.ibm.wazi.lsp.pli.core.handlers.WatchedFilesHandler;
import com.ibm.wazi.lsp.pli.core.handlers.WorkspaceExecuteCommandHandler;
import com.ibm.wazi.lsp.pli.core.lsp.ExtendedPL1LanguageServer;
import com.ibm.wazi.lsp.pli.core.lsp.PL1InitializationOptions;
import com.ibm.wazi.lsp.pli.core.lsp.PL1InitializeParams;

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

public class PLILanguageServer implements ExtendedPL1LanguageServer, TextDocumentService, WorkspaceService,
        LSPProcessLanguageServer {

    /**
     * Shared server behind the static getInstance and getClient; null until the first getInstance
     * call or until initialize stores itself here.
     */
    private static PLILanguageServer instance = null;

    private DocumentSyncHandler documentSyncHandler;

    /**
     * Single-thread scheduler owned by this server; exit(int) shuts it down before the process
     * ends.
     */
    private final ScheduledExecutorService delayer = Executors.newScheduledThreadPool(1);

    /**
     * Process id from the initialize params; it stays null if initialize never ran or the client
     * sent none, and getLSPParentProcessId reports that as 0.
     */
    private Integer pl1LSPParentProcessId;

    /**
     * Compiler options string from the initialization options, copied into the sync handler on
     * every didOpen.
     */
    private String pl1CompilerOptions;

    /**
     * Initialization options kept from initialize and passed to several handlers; null until
     * initialize runs, so those requests depend on initialize coming first.
     */
    private PL1InitializationOptions pl1InitializationOptions;

    /**
     * Remote client proxy set by connect or connectClient; telemetry and the document, codepage
     * and encoding requests all go through it.
     */
    private PLILanguageClient client;

    /**
     * Application that launched this server, set by connectApplication, which the socket launch
     * path calls before the launcher starts.
     */
    private PLILanguageServerApplication application;

    /**
     * Thread pool handed to the JSON-RPC launcher for remote endpoint work; chosen once in the
     * static initializer below and shared by every server instance.
     */
    public static ExecutorService VIRTUAL_THREAD_EXECUTOR;

	/**
	 * True when the os.name system property contains z/os in any letter case; for example "z/OS"
	 * lowercases to "z/os" and matches.
	 */
	private static final boolean ZOS_OS = (System.getProperty("os.name").toLowerCase()).indexOf("z/os") >= 0; //$NON-NLS-1$

    static {
        // On z/OS a cached thread pool is used; on every other system each task gets its own
        // virtual thread.
        if (ZOS_OS) {
            VIRTUAL_THREAD_EXECUTOR = Executors.newCachedThreadPool();
        } else {
            VIRTUAL_THREAD_EXECUTOR = Executors.newVirtualThreadPerTaskExecutor();
        }
    }

    /**
     * Returns the instance of the PLI language server
     * 
     * @return the shared server instance, created on first use
     */
    public static PLILanguageServer getInstance() {
        // The first call creates a server with no client and no options; initialize later replaces
        // the shared instance with the server the client actually initialized.
        if (instance == null) {
            instance = new PLILanguageServer();
        }
        return instance;
    }

    private static void setInstance(PLILanguageServer server) {
        instance = server;
    }

    /**
     * Connect a client to the language server
     * 
     * @param connection
     */
    public void connectClient(PLILanguageClient connection) {
        // documentSyncHandler stays null until this call, so didOpen, didChange, didClose and
        // didSave need a connected server; each connect replaces the handler with a new one.
        client = connection;
        documentSyncHandler = new DocumentSyncHandler();
    }

    /**
     * Initialize the language server using the given params
     * 
     * InitializeParams - see
     * https://microsoft.github.io/language-server-protocol/specification#initialize
     * 
     * See InitHandler.java for more details
     */
    @Override
    public CompletableFuture<ExtendedInitializeResult> initialize(PL1InitializeParams params) {
        LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.INITIALIZE));
        InitHandler handler = new InitHandler();
        this.pl1LSPParentProcessId = params.getProcessId();
        // The initialization options are read without a null check, so initialize needs params
        // that carry them.
        this.pl1CompilerOptions = params.getInitializationOptions().getCompilerOptions();
        this.pl1InitializationOptions = params.getInitializationOptions();

        // Makes the CICS resource list never null after this point: a null or empty array becomes
        // new String[0], and a non-empty array is set back unchanged. For example, a client that
        // sends no CICS resources is logged below as [] and code lens gets an empty array.
        if (params.getInitializationOptions().getCICSSupportedResources() != null
                && params.getInitializationOptions().getCICSSupportedResources().length > 0) {
            this.pl1InitializationOptions
                    .setCICSSupportedResources(params.getInitializationOptions().getCICSSupportedResources());
        } else {
            this.pl1InitializationOptions.setCICSSupportedResources(new String[0]);
        }

        // Logs the options after the CICS list is normalized; an include file extension array that
        // is still null prints as null through Arrays.toString.
        LanguageServerPlugin.logInfo(String.format("PL1 LSP started with these options: %n"
                + "publishDiagnostics: %b%n" + "includeFileExtensions: %s%n" + "CICSSupportedResources: %s",
                pl1InitializationOptions.isPublishDiagnostics(),
                Arrays.toString(pl1InitializationOptions.getIncludeFileExtensions()),
                Arrays.toString(pl1InitializationOptions.getCICSSupportedResources())));
        // Stores this object as the shared instance, so from here on the static getClient and
        // getInstance see the initialized server.
        PLILanguageServer.setInstance(this);
        // InitHandler builds the result synchronously on the calling thread, and the future is
        // already complete when it is returned.
        return CompletableFuture.completedFuture(handler.initialize(params));
    }

    /**
     * First step of shutting down the language server - see:
     * https://microsoft.github.io/language-server-protocol/specification#shutdown
     */
    @Override
    public CompletableFuture<Object> shutdown() {
        LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.SHUTDOWN));
        // Produces a non-null placeholder result asynchronously; nothing is released here, because
        // the scheduler is stopped only in exit.
        return CompletableFutures
                .computeAsync((code) -> {
                    return new Object();
                });
    }

    /**
     * Second step of shutting down the language server - see:
     * https://microsoft.github.io/language-server-protocol/specification#exit
     */
    @Override
    public void exit() {
        LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.EXIT));
        // The exit notification always ends the process with code 0.
        exit(0);
    }

    /**
     * Exit the language server with the given exit code.
     * 
     * @param exitCode
     */
    public void exit(int exitCode) {
        // Stops the scheduler before System.exit ends the JVM, since nothing after System.exit
        // runs.
        delayer.shutdown();
        System.exit(exitCode);
    }

    /**
     * Returns the TextDocumentService for this server - see:
     * https://microsoft.github.io/language-server-protocol/specification#textDocumentService
     */
    @Override
    public TextDocumentService getTextDocumentService() {
        // The same object implements TextDocumentService, so every text document request lands on
        // a method of this class.
        return this;
    }

    /**
     * Returns the WorkspaceService for this server - see:
     * https://microsoft.github.io/language-server-protocol/specification#workspaceService
     */
    @Override
    public WorkspaceService getWorkspaceService() {
        return this;
    }

    /**
     * See
     * https://microsoft.github.io/language-server-protocol/specification#workspace_symbol
     * See WorkspaceSymbolParams for param details
     * 
     */
    @Override
    public CompletableFuture<Either<List<? extends SymbolInformation>, List<? extends WorkspaceSymbol>>> symbol(
            WorkspaceSymbolParams params) {
        return null;
    }

    /**
     * See
     * https://microsoft.github.io/language-server-protocol/specification#workspace_didChangeConfiguration
     * See DidChangeConfigurationParams for param details
     * 
     * See ConfigurationHandler.java for details
     */
    @Override
    public void didChangeConfiguration(DidChangeConfigurationParams params) {
        // A fresh handler per notification, run synchronously on the calling thread.
        ConfigurationHandler handler = new ConfigurationHandler();
        handler.change(params);
    }

    /**
     * See
     * https://microsoft.github.io/language-server-protocol/specification#workspace_didChangeWatchedFiles
     * See DidChangeWatchedFilesParams for param details
     * 
     * See WatchedFilesHandler.java for details
     */
    @Override
    public void didChangeWatchedFiles(DidChangeWatchedFilesParams params) {
        WatchedFilesHandler handler = new WatchedFilesHandler();
        // Passes the stored initialization options, so this notification expects initialize to
        // have run.
        handler.updateCache(params, pl1InitializationOptions);
    }

    /**
     * See
     * https://microsoft.github.io/language-server-protocol/specification#textDocument_completion
     * See CompletionParams for param details
     * 
     * See com.ibm.wazi.lsp.pli.core.handlers.CompletionHandler for details on
     * processing completion requests.
     */
    @Override
    public CompletableFuture<Either<List<CompletionItem>, CompletionList>> completion(CompletionParams position) {
        LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.COMPLETION));
        
        // The handler is created on the request thread, but its work runs later inside
        // computeAsync, where completionCode is the cancel checker the handler can poll;
        // cancelling the returned future signals that checker.
        CompletionHandler handler = new CompletionHandler();

        return CompletableFutures.computeAsync((completionCode) -> {
            return handler.computeCompletionItems(position, completionCode);            
        });
        
    }

    /**
     * See
     * https://microsoft.github.io/language-server-protocol/specification#completionItem_resolve
     * See CompletionItem for details. No params - this is resolving an existing
     * CompletionItem instance
     * 
     * The item is returned unchanged since the completion request already
     * computes its details.
     */
    @Override
    public CompletableFuture<CompletionItem> resolveCompletionItem(CompletionItem unresolved) {
        LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.RESOLVE_COMPLETION_ITEM));
        // Still wrapped in computeAsync, so the item comes back through an asynchronous future
        // like the other requests.
        return CompletableFutures
                .computeAsync((code) -> unresolved);
    }

    /**
     * See
     * https://microsoft.github.io/language-server-protocol/specification#textDocument_hover
     * See HoverParams for param details
     * 
     * See com.ibm.wazi.lsp.pli.core.handlers.HoverHandler for details on
     * processing hover requests.
     */
    @Override
    public CompletableFuture<Hover> hover(HoverParams position) {
        LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.HOVER));
        HoverHandler handler = new HoverHandler();
        return CompletableFutures
                .computeAsync((location) -> handler.computeHover(position, location));
    }

    /**
     * See
     * https://microsoft.github.io/language-server-protocol/specification#textDocument_foldingRange
     * See FoldingRangeRequestParams for param details
     * 
     * See com.ibm.wazi.lsp.pli.core.handlers.FoldingRangeHandler for details on
     * processing folding requests.
     */
    @Override
    public CompletableFuture<List<FoldingRange>> foldingRange(FoldingRangeRequestParams params) {
        LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.FOLDING_RANGE));
        FoldingRangeHandler handler = new FoldingRangeHandler();
        // Same pattern as completion: a new handler per request, with the work done asynchronously
        // and cancellable through code.
        return CompletableFutures
                .computeAsync((code) -> handler.computeFoldingRanges(params, code));
    }

    /**
     * See
     * https://microsoft.github.io/language-server-protocol/specification#textDocument_references
     * See ReferenceParams for param details
     * 
     * See com.ibm.wazi.lsp.pli.core.handlers.ReferenceHandler for details on
     * processing reference requests.
     */
    @Override
    public CompletableFuture<List<? extends Location>> references(ReferenceParams params) {
        LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.REFERENCES));
        
        // Telemetry is sent synchronously, before the async work starts, through the client of the
        // shared instance; this requires that instance to have a connected client.
        getClient().telemetryEvent(new TelemetryEvent(ServerMethod.REFERENCES, ServerLanguage.PL1));
        
        ReferenceHandler handler = new ReferenceHandler();
        return CompletableFutures
                .computeAsync((code) -> handler.references(params, code));
    }

    /**
     * See:
     * https://microsoft.github.io/language-server-protocol/specification#textDocument_definition
     * 
     * @param position contains parameters like the TextDocumentIdentifer, 
     *                 location, and associated work done progress
     * @return definition result
     */
    @Override
    public CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> definition(
            DefinitionParams position) {
        LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DEFINITION));

        // Same telemetry step as references, sent before any definition work begins.
        getClient().telemetryEvent(new TelemetryEvent(ServerMethod.DEFINITION, ServerLanguage.PL1));

        GetDefinitionHandler handler = new GetDefinitionHandler();
        return CompletableFutures
                .computeAsync((code) -> Either.forLeft(handler.getDefinition(position, code)));
    }

    /**
     * See
     * https://microsoft.github.io/language-server-protocol/specification#textDocument_documentHighlight
     * See DocumentHighlightParams for param details
     * 
     * See com.ibm.wazi.lsp.pli.core.handlers.DocumentHighlightHandler for
     * details
     */
    @Override
    public CompletableFuture<List<? extends DocumentHighlight>> documentHighlight(DocumentHighlightParams position) {
        LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DOCUMENT_HIGHLIGHT));

        DocumentHighlightHandler handler = new DocumentHighlightHandler();
        // The highlight handler also receives the initialization options captured at initialize.
        return CompletableFutures
                .computeAsync(
                        (code) -> handler.documentHighlight(position, pl1InitializationOptions, code));
    }

    /**
     * https://microsoft.github.io/language-server-protocol/specification#textDocument_documentLink
     * See DocumentLinkParams for param details
     * 
     * See com.ibm.wazi.lsp.pli.core.handlers.DocumentLinkHandler for
     * details
     */
    @Override
    public CompletableFuture<List<DocumentLink>> documentLink(DocumentLinkParams params) {
        LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DOCUMENT_LINK));
        DocumentLinkHandler handler = new DocumentLinkHandler();
        // Document links are computed per request by a new handler, with the cancel checker passed
        // through.
        return CompletableFutures
                .computeAsync((code) -> handler.getDocumentLinks(params, code));
    }

    /**
     * https://microsoft.github.io/language-server-protocol/specification#textDocument_documentSymbol
     * See DocumentSymbolParams for param details
     * 
     * See com.ibm.wazi.lsp.pli.core.handlers.DocumentSymbolHandler for
     * details
     */
    @Override
    public CompletableFuture<List<Either<SymbolInformation, DocumentSymbol>>> documentSymbol(
            DocumentSymbolParams params) {
        LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DOCUMENT_SYMBOL));
        DocumentSymbolHandler handler = new DocumentSymbolHandler();
        // The handler decides between SymbolInformation and DocumentSymbol entries; this method
        // only forwards its list.
        return CompletableFutures
                .computeAsync((code) -> handler.getSymbols(params, code));
    }

    /**
     * https://microsoft.github.io/language-server-protocol/specification#workspace_executeCommand
     * See ExecuteCommandParams for param details
     * 
     * See com.ibm.wazi.lsp.pli.core.handlers.WorkspaceExecuteCommandHandler
     * for details
     */
    @Override
    public CompletableFuture<Object> executeCommand(ExecuteCommandParams params) {
        LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.EXECUTE_COMMAND));
        WorkspaceExecuteCommandHandler handler = new WorkspaceExecuteCommandHandler();
        // Whatever the handler returns becomes the command's response object unchanged.
        return CompletableFutures
                .computeAsync((code) -> handler.executeCommand(params, code));
    }

    /**
     * https://microsoft.github.io/language-server-protocol/specification#textDocument_codeAction
     * See CodeActionParams for param details
     * 
     * See com.ibm.wazi.lsp.pli.core.handlers.CodeActionHandler for details
     */
    @Override
    public CompletableFuture<List<Either<Command, CodeAction>>> codeAction(CodeActionParams params) {
        LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.CODE_ACTION));

        // Calls a static method on CodeActionHandler, so no handler instance is created per
        // request.
        return CompletableFutures
                .computeAsync((code) -> CodeActionHandler.getCodeActionCommands(params, code));
    }

    /**
     * https://microsoft.github.io/language-server-protocol/specification#textDocument_codeLens
     * See CodeLensParams for param details
     * 
     * See com.ibm.wazi.lsp.pli.core.handlers.CICSCodeLensHandler for details
     */
    @Override
    public CompletableFuture<List<? extends CodeLens>> codeLens(CodeLensParams params) {
        LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.CODE_LENS));

        getClient().telemetryEvent(new TelemetryEvent(ServerMethod.CODE_LENS, ServerLanguage.PL1));

        // CICS code lenses read the initialization options, whose CICS resource list initialize
        // guarantees is non-null.
        CICSCodeLensHandler handler = new CICSCodeLensHandler();
        return CompletableFutures
                .computeAsync((code) -> handler.getCodeLens(params, pl1InitializationOptions, code));
    }

    /**
     * The code lens comes back as received: the codeLens request already fills in its command.
     */
    @Override
    public CompletableFuture<CodeLens> resolveCodeLens(CodeLens unresolved) {
        // Completes at once on the calling thread, unlike resolveCompletionItem, which goes
        // through computeAsync.
        return CompletableFuture.completedFuture(unresolved);
    }

    @Override
    public CompletableFuture<List<? extends TextEdit>> formatting(DocumentFormattingParams params) {
        return null;
    }

    @Override
    public CompletableFuture<List<? extends TextEdit>> rangeFormatting(DocumentRangeFormattingParams params) {
        return null;
    }

    @Override
    public CompletableFuture<List<? extends TextEdit>> onTypeFormatting(DocumentOnTypeFormattingParams params) {
        return null;
    }

    /**
     * https://microsoft.github.io/language-server-protocol/specification#textDocument_rename
     */
    @Override
    public CompletableFuture<WorkspaceEdit> rename(RenameParams params) {
        LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.RENAME));

        // Rename also reports telemetry before its asynchronous work starts.
        getClient().telemetryEvent(new TelemetryEvent(ServerMethod.RENAME, ServerLanguage.PL1));

        RenameSymbolHandler handler = new RenameSymbolHandler();
        return CompletableFutures
                .computeAsync((code) -> handler.doRename(params, code));
    }

    /**
     * https://microsoft.github.io/language-server-protocol/specification#textDocument_didOpen
     * See DidOpenTextDocumentParams for param details
     * 
     * See DocumentSyncHandler for details
     */
    @Override
    public void didOpen(DidOpenTextDocumentParams params) {
        LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DID_OPEN));
        // The compiler options are copied into the sync handler before each open, so the handler
        // uses the values from initialize; before initialize this copies null.
        this.documentSyncHandler.setPl1CompilerOptions(this.pl1CompilerOptions);

        // Telemetry goes out before the document is processed, so it is sent even if didOpen then
        // fails.
        getClient().telemetryEvent(new TelemetryEvent(ServerMethod.DID_OPEN, ServerLanguage.PL1));

        this.documentSyncHandler.didOpen(params, pl1InitializationOptions);
    }

    /**
     * https://microsoft.github.io/language-server-protocol/specification#textDocument_didChange
     * See DidChangeTextDocumentParams for param details
     * 
     * See DocumentSyncHandler for details
     */
    @Override
    public void didChange(DidChangeTextDocumentParams params) {
        LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DID_CHANGE));
        // Unlike didOpen, no telemetry is sent and the compiler options are not copied again.
        this.documentSyncHandler.didChange(params, pl1InitializationOptions);
    }

    /**
     * https://microsoft.github.io/language-server-protocol/specification#textDocument_didClose
     * See DidCloseTextDocumentParams for param details
     * 
     * See documentSyncHandler for details
     */
    @Override
    public void didClose(DidCloseTextDocumentParams params) {
        LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DID_CLOSE));

        getClient().telemetryEvent(new TelemetryEvent(ServerMethod.DID_CLOSE, ServerLanguage.PL1));

        // didClose and didSave pass only the params, not the initialization options.
        this.documentSyncHandler.didClose(params);
    }

    /**
     * https://microsoft.github.io/language-server-protocol/specification#textDocument_didSave
     * See DidSaveTextDocumentParams for param details
     * 
     * See documentSyncHandler for details
     */
    @Override
    public void didSave(DidSaveTextDocumentParams params) {
        LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DID_SAVE));

        getClient().telemetryEvent(new TelemetryEvent(ServerMethod.DID_SAVE, ServerLanguage.PL1));

        // Save processing runs synchronously on the notification thread, after the telemetry
        // event.
        this.documentSyncHandler.didSave(params);
    }

    /**
     * See:
     * https://microsoft.github.io/language-server-protocol/specification#textDocument_semanticTokens
     * 
     * @param params contains parameters like the TextDocumentIdentifer
     *                 and associated work done progress.
     * @return semantic tokens result to provide the client LSP
     */
    @Override
    public CompletableFuture<SemanticTokens> semanticTokensFull(SemanticTokensParams params) {
        LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.SEMANTIC_TOKENS_FULL));

        SemanticTokensHandler handler = new SemanticTokensHandler();
        // Semantic tokens are computed asynchronously per request by a new handler.
        return CompletableFutures
                .computeAsync((code) -> handler.getSemanticTokens(params, code));
    }

    @Override
    public RequestDocumentResponse requestDocument(RequestDocumentParams params, CancelChecker code) {
        RequestDocumentResponse result = null;
        // PLILanguageClient extends ZLanguageClient, so this check fails only when no client is
        // connected, and then the method returns null.
        if (this.client instanceof ZLanguageClient) {
            ZLanguageClient provider = (ZLanguageClient) this.client;
            // Hands the client's future and the caller's cancel checker to FutureObserver.observe,
            // whose value becomes the response.
            result = FutureObserver.observe(provider.requestDocument(params), code);
        }
        return result;
    }

    /**
     * Requests the codepage of a document from the client.
     * 
     * @param params identifies the document
     * @return document encoding result from the client, or null without a client
     */
    @Override
    public DocumentEncodingResponse requestDocumentCodepage(DocumentEncodingParams params, CancelChecker code) {
        DocumentEncodingResponse result = null;
        if (this.client instanceof ZLanguageClient) {
            ZLanguageClient provider = (ZLanguageClient) this.client;
            // Same pattern as requestDocument, asking the client for the codepage instead.
            result = FutureObserver.observe(provider.requestDocumentCodepage(params), code);
        }
        return result;
    }

    @Override
    public DocumentEncodingResponse requestDocumentEncoding(DocumentEncodingParams params, CancelChecker code) {
        DocumentEncodingResponse result = null;
        if (this.client instanceof ZLanguageClient) {
            ZLanguageClient provider = (ZLanguageClient) this.client;
            // Same pattern as requestDocument, asking the client for the encoding.
            result = FutureObserver.observe(provider.requestDocumentEncoding(params), code);
        }
        return result;
    }

    /**
     * Returns the instance of the pl1 client
     * 
     * @return the client connected to the shared server instance
     */
    public static PLILanguageClient getClient() {
        // Goes through getInstance, so if no instance exists yet this creates one with no client
        // and returns null.
        return getInstance().client;
    }

    @Override
    public long getLSPParentProcessId() {
        // A missing process id becomes 0L; a process id of 4242 comes back as 4242L.
        return this.pl1LSPParentProcessId != null ? this.pl1LSPParentProcessId : 0L;
    }

    /**
     * Passes the preprocessor information to the PreprocessorHandler.
     */
    @Override
    public void setPreprocessorInformation(SetPreprocessorInformationParams params) {
        LanguageServerPlugin.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.PREPROCESSOR_INFORMATION));

        // Static handler call; the stored initialization options travel with the preprocessor
        // data.
        PreprocessorHandler.setInformation(params, pl1InitializationOptions);
    }
    
    /**
     * Gets the InitOptions for the initialize request
     * @return the initialization options of the initialize request
     */
    public PL1InitializationOptions getInitOptions(){
    	// Null until initialize has run.
    	return this.pl1InitializationOptions;
    }

	@Override
	public void connect(PLILanguageClient client) {
        // Same effect as connectClient; the application calls this with the launcher's remote
        // proxy before the launcher starts listening, so the sync handler exists before any
        // message arrives.
        this.client = client;
        documentSyncHandler = new DocumentSyncHandler();
	}
	
    public PLILanguageServerApplication getApplication() {
    	return this.application;
    }

    public void connectApplication(PLILanguageServerApplication application) {
    	// getApplication returns null until this is called.
    	this.application = application;
	}

}
