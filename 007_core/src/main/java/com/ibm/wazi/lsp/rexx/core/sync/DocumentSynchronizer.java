package com.ibm.wazi.lsp.rexx.core.sync;

import com.ibm.wazi.lsp.common.core.sync.StatusProvider;
import com.ibm.wazi.lsp.common.core.sync.TextDocumentEditFactory;
import com.ibm.wazi.lsp.rexx.core.InitializeHandler;
import com.ibm.wazi.lsp.rexx.core.LanguageServerActivator;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.eclipse.lsp4j.jsonrpc.CompletableFutures;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.TextEdit;

/**
 * Static handlers for open, change and close notifications. queuedDocuments holds URIs of other
 * documents whose parse must be replayed. It is used as a stack, so the last queued is replayed
 * first.
 */
public class DocumentSynchronizer {
	private static Deque<String> queuedDocuments = new ArrayDeque<>();

	private DocumentSynchronizer() {
		throw new IllegalStateException("Do not create instances.");
	}

	public static void didOpen(DidOpenTextDocumentParams params) {
		TextDocumentItem item = params.getTextDocument();
		Document document = new Document(item.getText());

		boolean addedToQueue = false;

		// Cleared when the parse finishes in ParseTreeCache, or at the end of didChange.
		StatusProvider.setIsSyncing(item.getUri(), true);

		/*
		 * Opening does not purge the lookup, so a document that was already requested
		 * needs no additional library request.
		 */
		DocumentCache.getInstance().open(item.getUri(), document, item.getVersion());

		// Other documents still syncing get their version bumped, so their in-flight parse returns
		// null at its version check and is replayed below.
		addedToQueue = checkAndQueueValidatingDocuments(DocumentCache.getInstance().getTrees(), item.getUri());

		/**
		 * Delegate the parsing of this document to a new thread. This work is complete
		 * when the document parse tree is placed in the ParseTreeCache.
		 */
		if (InitializeHandler.isEclipse()) {
			// Under Eclipse the tree is built eagerly; otherwise parsing waits for the first
			// getTree.
			CompletableFutures.computeAsync(code -> DocumentCache.getInstance().getTree(item.getUri(), code));
		}

		if (addedToQueue && !queuedDocuments.contains(item.getUri())) {
			runQueuedDocuments(DocumentCache.getInstance().getTrees());
		}

	}

	public static void didClose(DidCloseTextDocumentParams params) {
		String uri = params.getTextDocument().getUri();

		StatusProvider.removeSyncItem(uri);

		/*
		 * Closing removes the document from the connection graph; only documents left
		 * without any connection are dropped from the cache.
		 */
		DocumentCache.getInstance().close(uri);

	}

	public static void didChange(DidChangeTextDocumentParams params) {
		VersionedTextDocumentIdentifier item = params.getTextDocument();
		String uri = item.getUri();
		// Requires a cached document from an earlier open. The text is copied so the edits apply
		// to a new Document.
		Document document = new Document(DocumentCache.getInstance().get(uri).get());

		StatusProvider.setIsSyncing(item.getUri(), true);

		List<TextDocumentContentChangeEvent> contentChanges = params.getContentChanges();

		for (TextDocumentContentChangeEvent contentChange : contentChanges) {
			Range range = contentChange.getRange();
			String text = contentChange.getText();

			TextEdit edit = TextDocumentEditFactory.getTextEdit(text,
					TextDocumentEditFactory.getRangeOffset(document, range),
					TextDocumentEditFactory.getRangeLength(document, range));

			try {

				// A failed edit is logged and skipped; the remaining changes are still applied.
				edit.apply(document, 0);

			} catch (BadLocationException e) {

				LanguageServerActivator.logException("Document tree is in an invalid state.", e);

			} catch (MalformedTreeException e) {

				LanguageServerActivator.logException("The text edit was not executed property.", e);

			}
		}

		DocumentCache.getInstance().change(uri, document, item.getVersion());

		/**
		 * Delegate the parsing of this updated document to a new thread. This work is
		 * complete when the document parse tree is placed in the ParseTreeCache.
		 */
		if (InitializeHandler.isEclipse()) {
			// Waits up to 26 × 40 ms ≈ 1 s for the old tree to go. While it is still cached,
			// getTree returns it instead of reparsing.
			waitForTreeRemoval(uri);

			CompletableFutures.computeAsync(code -> DocumentCache.getInstance().getTree(uri, code));
		}

		// Cleared here without waiting for the asynchronous parse.
		StatusProvider.setIsSyncing(item.getUri(), false);

	}

	/**
	 * Queue every other document that is still syncing and not yet queued, bumping
	 * its version so that its current tree is discarded.
	 * 
	 * @param ptc The tree cache being operated on
	 * @param uri The URI of the document being opened, which is not queued
	 * 
	 * @return true if any documents were added to the queue, false otherwise
	 */
	private static synchronized boolean checkAndQueueValidatingDocuments(ParseTreeCache ptc, String uri) {

		boolean addedToQueue = false;

		List<String> oldDocuments = StatusProvider.getSyncItemList().stream().filter(item -> !item.equals(uri))
				.toList();

		for (String key : oldDocuments) {
			if (StatusProvider.isSyncing(key) && !queuedDocuments.contains(key)) {
				queuedDocuments.push(key);

				// The bump makes the pending removal and any running parse for this document treat
				// the old version as outdated.
				DocumentCache.getInstance().change(key, DocumentCache.getInstance().get(key),
						ptc.getVersion(key) + 1);

				addedToQueue = true;

			}
		}

		return addedToQueue;
	}

	/**
	 * Replay an empty change for each queued document until the queue is empty.
	 * 
	 * @param ptc The tree cache being operated on
	 */
	private static void runQueuedDocuments(ParseTreeCache ptc) {
		while (queuedDocuments.peek() != null) {
			String uri = queuedDocuments.pop();

			DidChangeTextDocumentParams params = new DidChangeTextDocumentParams();
			// Uses the bumped version. The empty change list leaves the text unchanged, so
			// didChange only forces a reparse.
			VersionedTextDocumentIdentifier doc = new VersionedTextDocumentIdentifier(uri, ptc.getVersion(uri));

			params.setTextDocument(doc);
			params.setContentChanges(new ArrayList<>());

			didChange(params);
		}
	}

	private static void waitForTreeRemoval(String uri) {
		int sleepCount = 0;
		while (DocumentCache.getInstance().containsTree(uri) && sleepCount <= 25) {
			try {
				Thread.sleep(40);
				sleepCount++;
			} catch (InterruptedException e) {
				LanguageServerActivator.logException("Request interrupted while waiting on tree removal.", e);
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
