package com.ibm.wazi.lsp.rexx.core.sync;

import com.ibm.wazi.lsp.common.core.sync.StatusProvider;
import com.ibm.wazi.lsp.rexx.core.InitializeHandler;
import com.ibm.wazi.lsp.rexx.core.LanguageServerActivator;
import com.ibm.wazi.lsp.rexx.core.RexxLanguageServerApplication;
import com.ibm.wazi.lsp.rexx.core.parser.RexxParseResult;
import com.ibm.wazi.lsp.rexx.core.parser.RexxParserAdapter;
import com.ibm.wazi.lsp.rexx.core.parser.visitor.DocumentLinkVisitor;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.DocumentLinkParams;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

/**
 * Per-URI trees, token streams and the latest known version. A parse result is only used while the
 * version it started from is still current.
 */
public class ParseTreeCache {
	private final ConcurrentHashMap<String, ParseTree> trees;
	private final ConcurrentHashMap<String, CommonTokenStream> tokenStreams;
	private final ConcurrentHashMap<String, Integer> versions;
	private final Object parseMonitor;

	public ParseTreeCache() {
		this.trees = new ConcurrentHashMap<>();
		this.tokenStreams = new ConcurrentHashMap<>();
		this.versions = new ConcurrentHashMap<>();
		this.parseMonitor = new Object();
	}

	/**
	 * Return the tree associated with the passed key. If the requested parse tree
	 * is not obtainable or no longer current, the function will return null.
	 * 
	 * @param uri The key of the tree to return.
	 * @return The tree associated with the passed key, or null if the tree could
	 *         not be found
	 */
	public ParseTree get(String uri, CancelChecker code) {

		// A cached tree is returned whatever its version; a change drops it through asynchronous
		// removal.
		if (trees.containsKey(uri)) {
			StatusProvider.setIsSyncing(uri, false);

			return trees.get(uri);
		}

		// Waits up to 20 × 100 ms = 2 s for the document's version to appear.
		Integer waitingVersion = getWaitingVersion(uri);

		if (waitingVersion == null) {
			LanguageServerActivator.logError("Canceling request because its corresponding document does not exist yet.");

			StatusProvider.setIsSyncing(uri, false);
			return null;
		}

		Future<ParseTree> parse = RexxLanguageServerApplication.submit(getParse(uri, code));

		while (!parse.isDone()) {

			// cancel(true) interrupts the worker, and checkCanceled then throws out of this
			// method.
			if (code.isCanceled()) {
				parse.cancel(true);
			}

			code.checkCanceled();

			// A newer version means this parse is stale, so null is returned instead of an
			// outdated tree.
			if (!waitingVersion.equals(versions.get(uri))) {
				parse.cancel(true);
				return null;
			}

			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				LanguageServerActivator.logException("Request interrupted while waiting on parse.", e);
				return null;
			}
		}

		ParseTree tree;
		try {
			tree = parse.get();
		} catch (InterruptedException | ExecutionException e) {
			LanguageServerActivator.logException("Request interrupted or errored while waiting on parse.", e);
			tree = null;
		}

		return tree;
	}

	private Callable<ParseTree> getParse(String uri, CancelChecker code) {

		return () -> {
			Integer waitingVersion = getWaitingVersion(uri);

			if (waitingVersion == null) {
				LanguageServerActivator.logError("Canceling parse because its corresponding document does not exist yet.");
				return null;
			}

			// One monitor serializes parsing across all URIs. The version is rechecked inside the
			// lock because it may have changed while waiting.
			synchronized (parseMonitor) {
				parseAndCache(uri, waitingVersion, code);
			}

			StatusProvider.setIsSyncing(uri, false);

			// Null if the parse was skipped or the parser returned nothing.
			return trees.get(uri);
		};
	}

	private boolean shouldSkipParse(String uri, Integer waitingVersion, Integer acquiredVersion) {
		// Set by cancel(true) from the waiting request, checked before any parse work starts.
		if (Thread.currentThread().isInterrupted()) {
			LanguageServerActivator.logInfo("Queued parse canceled as request was canceled or became outdated.");
			return true;
		}

		if (acquiredVersion == null) {
			LanguageServerActivator.logInfo("Queued parse canceled as document closed before request began parsing.");
			return true;
		}

		// Parse only if the version is still current and no tree is cached yet
		if (waitingVersion.equals(acquiredVersion) && trees.get(uri) == null) {
			return false;
		}

		return true;
	}

	private void cacheResultAndNotifyEclipse(String uri, RexxParseResult result, Integer acquiredVersion,
			CancelChecker code) {
		trees.put(uri, result.getTree());
		tokenStreams.put(uri, result.getTokens());

		if (InitializeHandler.isEclipse()) {
			DocumentLinkParams docLinkParams = new DocumentLinkParams();
			TextDocumentIdentifier textDocumentIdentifier = new TextDocumentIdentifier();
			textDocumentIdentifier.setUri(uri);
			docLinkParams.setTextDocument(textDocumentIdentifier);

			DocumentLinkVisitor docLinkVisitor = new DocumentLinkVisitor(docLinkParams, code);
			docLinkVisitor.visit(result.getTree());
		}

		LanguageServerActivator
				.logInfo(String.format("Cached parse tree of version %d of %s", acquiredVersion, uri));
	}

	/**
	 * Runs under parseMonitor. The version read here, not waitingVersion, is the one logged as
	 * cached.
	 */
	private void parseAndCache(String uri, Integer waitingVersion, CancelChecker code) {
		Integer acquiredVersion = versions.get(uri);

		if (shouldSkipParse(uri, waitingVersion, acquiredVersion)) {
			return;
		}

		Document document = DocumentCache.getInstance().get(uri);

		if (document == null) {
			LanguageServerActivator
					.logError(String.format("Parse canceled as document v%d did not exist.", acquiredVersion));
			return;
		}

		RexxParseResult result = RexxParserAdapter.parse(uri, document, code);

		if (result != null) {
			cacheResultAndNotifyEclipse(uri, result, acquiredVersion, code);
		}
	}

	private Integer getWaitingVersion(String uri) {
		Integer version = null;
		// 20 tries at 100 ms each; null after that means the document never opened.
		for (int i = 0; i < 20; i++) {
			version = versions.get(uri);
			if (version != null) {
				break;
			} else {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					LanguageServerActivator.logError("Request interrupted while waiting for document to open.");
				}
			}
		}

		return version;
	}

	/**
	 * Remove a key-value pair from the cache in an asynchronous fashion.
	 * 
	 * @param uri The key portion of the tree to remove.
	 */
	public void remove(String uri) {

		/**
		 * The removal is canceled if the document version drops below the version seen
		 * when the removal started.
		 */
		CompletableFuture.runAsync(() -> {
			// The version is captured when removal starts, and the removal is cancelled if the
			// stored version later drops below it.
			Integer waitingVersion = versions.get(uri);
			Future<ParseTree> remove = RexxLanguageServerApplication.submit(() -> {
				tokenStreams.remove(uri);
				return trees.remove(uri);
			});

			while (!remove.isDone()) {

				if (waitingVersion > versions.get(uri)) {
					remove.cancel(true);
				}

				try {
					Thread.sleep(40);
				} catch (InterruptedException e) {
					LanguageServerActivator.logException("Request interrupted while waiting on tree removal.", e);
				}
			}
		});
	}

	/**
	 * Remove a key-value pair from the cache in an asynchronous fashion. The
	 * removal is canceled once the document moves past the given version.
	 * 
	 * @param uri    	The key portion of the tree to remove.
	 * @param version 	The document version the removal belongs to.
	 */
	public void remove(String uri, Integer version) {

		CompletableFuture.runAsync(() -> {
			// Token stream goes first, so contains(), which checks only the tree, stays true until
			// both are gone.
			Future<ParseTree> remove = RexxLanguageServerApplication.submit(() -> {
				tokenStreams.remove(uri);
				return trees.remove(uri);
			});

			while (!remove.isDone()) {

				// Cancelled once the document moves past the version this removal was issued for.
				if (version < versions.get(uri)) {
					remove.cancel(true);
				}

				try {
					Thread.sleep(40);
				} catch (InterruptedException e) {
					LanguageServerActivator.logException("Request interrupted while waiting on tree removal for a specific version.", e);
				}
			}
		});
	}

	public void putVersion(String uri, Integer version) {
		this.versions.put(uri, version);
	}

	public void removeVersion(String uri) {
		this.versions.remove(uri);
	}

	public CommonTokenStream getTokens(String uri) {
		return tokenStreams.get(uri);
	}

	public boolean contains(String uri) {
		return trees.containsKey(uri);
	}

	public Integer getVersion(String uri) {
		return this.versions.get(uri);
	}
}
