/*
 * Receives text document notifications and requests from the client and hands each one to a
 * feature class. Open, change and close notifications go straight to DocumentSynchronizer on the
 * calling thread. Each request logs, then runs its feature inside CompletableFutures.computeAsync,
 * so the work happens apart from the message thread and the feature gets a cancel checker tied to
 * the returned future. Open, close, save and references also raise telemetry through the singleton
 * server. The server forwards it only for non-Eclipse clients, which depends on initialize having
 * recorded the client name.
 */
package com.ibm.wazi.lsp.rexx.core;

import com.ibm.wazi.lsp.common.core.LoggerFormatter;
import com.ibm.wazi.lsp.common.telemetry.ServerLanguage;
import com.ibm.wazi.lsp.common.telemetry.ServerMethod;
import com.ibm.wazi.lsp.common.telemetry.TelemetryEvent;
import com.ibm.wazi.lsp.rexx.core.feature.CompletionFeature;
import com.ibm.wazi.lsp.rexx.core.feature.DocumentLinkFeature;
import com.ibm.wazi.lsp.rexx.core.feature.DocumentSymbolFeature;
import com.ibm.wazi.lsp.rexx.core.feature.HoverFeature;
import com.ibm.wazi.lsp.rexx.core.feature.ReferenceFeature;
import com.ibm.wazi.lsp.rexx.core.handlers.SemanticTokensHandler;
import com.ibm.wazi.lsp.rexx.core.sync.DocumentSynchronizer;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.DocumentLink;
import org.eclipse.lsp4j.DocumentLinkParams;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.ReferenceParams;
import org.eclipse.lsp4j.SemanticTokens;
import org.eclipse.lsp4j.SemanticTokensParams;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.jsonrpc.CompletableFutures;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.services.TextDocumentService;

/**
 * The main Rexx text document service
 * 
 *
 */
public class RexxTextDocumentService implements TextDocumentService {
	/**
	 * Built once by the server's field initializer. It has no fields, so every call reaches shared
	 * state through static classes or the server singleton.
	 */
	public RexxTextDocumentService() {
		// Do nothing
	}
	/**
	 * The server creates this service in its own field initializer, so the singleton is fetched on
	 * each call rather than captured at construction.
	 */
	private RexxLanguageServer server() {
		return RexxLanguageServer.getInstance();
	}
	
	@Override
	public void didOpen(DidOpenTextDocumentParams params) {
		LanguageServerActivator.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DID_OPEN));
		this.server().telemetryEvent(new TelemetryEvent(ServerMethod.DID_OPEN, ServerLanguage.REXX));
		// Handled synchronously, unlike the requests below, which each run on their own future.
		DocumentSynchronizer.didOpen(params);
	}

	@Override
	public void didChange(DidChangeTextDocumentParams params) {
		LanguageServerActivator.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DID_CHANGE));
		// Only logging happens here, with no telemetry. Under incremental sync, the params hold
		// ranged changes rather than the whole text.
		DocumentSynchronizer.didChange(params);
	}

	@Override
	public void didClose(DidCloseTextDocumentParams params) {
		LanguageServerActivator.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DID_CLOSE));
		this.server().telemetryEvent(new TelemetryEvent(ServerMethod.DID_CLOSE, ServerLanguage.REXX));
		DocumentSynchronizer.didClose(params);
	}

	@Override
	public void didSave(DidSaveTextDocumentParams params) {
		LanguageServerActivator.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DID_SAVE));
		// The saved content is not passed on to DocumentSynchronizer, and the advertised save
		// options leave out the text anyway.
		this.server().telemetryEvent(new TelemetryEvent(ServerMethod.DID_SAVE, ServerLanguage.REXX));
	}
	
	@Override
	public CompletableFuture<List<Either<SymbolInformation, DocumentSymbol>>> documentSymbol(DocumentSymbolParams params) {
		LanguageServerActivator.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DOCUMENT_SYMBOL));
		// The cancel checker lets the feature stop early when the client cancels the returned
		// future.
		return CompletableFutures.computeAsync(cancelChecker -> DocumentSymbolFeature.documentSymbol(params, cancelChecker));
	}
	
	@Override
	public CompletableFuture<SemanticTokens> semanticTokensFull(SemanticTokensParams params) {
		LanguageServerActivator.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.SEMANTIC_TOKENS_FULL));
		// A new handler is created for each request, so no handler state carries over between
		// requests.
		return CompletableFutures.computeAsync(cancelChecker -> new SemanticTokensHandler().getSemanticTokens(params, cancelChecker));
	}
	
	@Override
	public CompletableFuture<List<? extends Location>> references(ReferenceParams params) {
		LanguageServerActivator.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.REFERENCES));
		// Telemetry is raised before the lookup is scheduled, so it is recorded even if the
		// request is later cancelled or fails.
		this.server().telemetryEvent(new TelemetryEvent(ServerMethod.REFERENCES, ServerLanguage.REXX));
		return CompletableFutures.computeAsync(cancelChecker -> ReferenceFeature.references(params, cancelChecker));
	}
	
	@Override
	public CompletableFuture<Hover> hover(HoverParams params) {
		LanguageServerActivator.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.HOVER));
		return CompletableFutures.computeAsync(cancelChecker -> HoverFeature.hover(params, cancelChecker));
	}

	@Override
	public CompletableFuture<Either<List<CompletionItem>, CompletionList>> completion(CompletionParams params) {
		LanguageServerActivator.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.COMPLETION));
		// Completion is advertised without resolve support, so the items returned here are final.
		return CompletableFutures.computeAsync(cancelChecker -> CompletionFeature.completion(params, cancelChecker));
	}
	
	@Override
	public CompletableFuture<List<DocumentLink>> documentLink(DocumentLinkParams params) {
		LanguageServerActivator.logInfo(LoggerFormatter.formatLogMessage(ServerMethod.DOCUMENT_LINK));
		// Links are advertised without resolve, so each link must be complete when it is returned.
		return CompletableFutures
				.computeAsync(cancelChecker -> DocumentLinkFeature.documentLink(params, cancelChecker));
	}
}
