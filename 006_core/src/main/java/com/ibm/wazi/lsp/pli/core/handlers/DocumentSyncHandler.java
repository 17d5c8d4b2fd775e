/*
 * Keeps the server's copy of each open PL/I document in step with the client's open, change and
 * close notifications, and queues validation of it on the virtual-thread executor. didOpen and
 * didChange store the text and version in the shared DocumentsHandler and mark the URI as syncing
 * in StatusProvider; the validation task clears that mark when it returns. didOpen also registers
 * a listener for the document with both the request document cache and the preprocessor
 * information cache, so an update to another cached document revalidates it, and didClose undoes
 * all of this and clears the diagnostics. Documents still syncing when another document opens are
 * pushed onto a static queue, given a higher version, and later revalidated through didChange with
 * no content changes.
 */
package com.ibm.wazi.lsp.pli.core.handlers;

import com.ibm.ftt.common.tracing.Trace;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.core.handlers.PreprocessorDocumentUtils;
import com.ibm.wazi.lsp.common.core.lsp.ExtendedInitializationOptions;
import com.ibm.wazi.lsp.common.core.lsp.ICacheUpdateListener;
import com.ibm.wazi.lsp.common.core.lsp.PreprocessorInformationCache;
import com.ibm.wazi.lsp.common.core.sync.StatusProvider;
import com.ibm.wazi.lsp.common.core.sync.TextDocumentEditFactory;
import com.ibm.wazi.lsp.pli.core.PLILanguageServer;
import com.ibm.wazi.lsp.pli.core.lsp.PL1InitializationOptions;
import com.ibm.wazi.lsp.pli.core.lsp.RequestDocumentCache;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * Support for LSP text document synchronization notifications.
 */
public class DocumentSyncHandler {

    /**
     * Maps each open URI to the listener made for it in didOpen; didClose deregisters from the
     * caches only when an entry is found here.
     */
    protected Map<String, ICacheUpdateListener> listenerMap = new ConcurrentHashMap<>();
    /**
     * Handed to the Validator singleton inside each validation task, so a new value applies to
     * every task that starts after it is set.
     */
    private String pl1CompilerOptions;
    // Queue of other documents which were still syncing while a document was
    // opened, and which have not yet been validated again.
    private static Deque<String> queuedDocuments = new ConcurrentLinkedDeque<>();

    /**
     * One instance per open document, registered under that document's URI with both caches.
     */
    protected class CacheUpdateListener implements ICacheUpdateListener {

        protected String uri;

        public CacheUpdateListener(String uri) {
            this.uri = uri;
        }

        /**
         * documentUpdated in the Copybook cache. If the uri for the updated document is
         * not the same as the uri for called listener, validate the document again.
         */
        @Override
        public void documentUpdated(String cachedUri, ExtendedInitializationOptions options) {
            Trace.trace(this, "com.ibm.systemz.pl1.editor.core", 2,
                    "Document updated: " + cachedUri);

            // A document's own update is skipped, since its open or change already schedules its
            // validation.
            if (cachedUri.equals(uri)) {
                return;
            }

            DocumentsHandler documentsHandler = DocumentsHandler.getDocumentsHandler();
            Document doc = documentsHandler.getDocument(uri);
            // A URI no longer held, for example after didClose, is not validated.
            if (doc == null) {
                return;
            }
			// The syncing mark is set before the task is queued so awaitPl1ParseController callers
			// keep waiting for the new parse; the task clears it when validation returns, and the
			// catch clears it if the executor rejects the task.
			StatusProvider.setIsSyncing(uri, true);
            try {
				Runnable validate = () -> {
						Validator.getInstance().setPl1CompilerOptions(getPl1CompilerOptions());
						// The version is read when the task runs, so it is the document's latest
						// version, not the one held when the listener was called.
						Validator.getInstance().validate(doc.get(), uri, (PL1InitializationOptions) options,
								documentsHandler.getVersion(uri));
						StatusProvider.setIsSyncing(uri, false);
				};
				PLILanguageServer.VIRTUAL_THREAD_EXECUTOR.execute(validate);
            } catch (Exception e) {
				StatusProvider.setIsSyncing(uri, false);
                LanguageServerPlugin.logException("Exception while document updated: " + cachedUri, e);
            }
        }
    }

    public void didOpen(DidOpenTextDocumentParams params, PL1InitializationOptions options) {

        TextDocumentItem item = params.getTextDocument();
        if (item != null) {
            DocumentsHandler documentsHandler = DocumentsHandler.getDocumentsHandler();
            final String uri = item.getUri();
			// Marking the URI as syncing before the document is stored makes a request that
			// arrives in between wait instead of using an older parse controller.
			StatusProvider.setIsSyncing(uri, true);
            String openText = item.getText();
            final String text = openText;
            final Integer ver = item.getVersion();
            Document contents = new Document(text);
            documentsHandler.openOrChange(uri, contents, ver);

            Trace.trace(this, "com.ibm.systemz.pl1.editor.core", 2,
                    "Registering cache update listener for " + uri);
            // The same listener goes to both caches and into listenerMap, which is what lets
            // didClose remove it from both.
            ICacheUpdateListener listener = new CacheUpdateListener(uri);
            RequestDocumentCache.getInstance().registerListener(uri, listener);
            PreprocessorInformationCache.getInstance().registerListener(uri, listener);
            listenerMap.put(uri, listener);

            try {
				Runnable validate = () -> {
						// Validate text document against variety of available rules.
						boolean addedToQueue = checkAndQueueValidatingDocuments(documentsHandler, uri);
						Validator.getInstance().setPl1CompilerOptions(getPl1CompilerOptions());
						Validator.getInstance().validate(text, uri, options, ver);
						StatusProvider.setIsSyncing(uri, false);
						// Only the opener that queued documents drains the queue, and only if this
						// URI was not itself queued by another opener in the meantime; draining
						// goes through didChange, which revalidates each queued document with its
						// current text.
						if (addedToQueue && !queuedDocuments.contains(uri)) {
							runQueuedDocuments(options, documentsHandler);
						}
				};
				PLILanguageServer.VIRTUAL_THREAD_EXECUTOR.execute(validate);
            } catch (Exception e) {
				StatusProvider.setIsSyncing(uri, false);
				LanguageServerPlugin.logException("Handle document open ", e);
            }
        }
    }

    public void didClose(DidCloseTextDocumentParams params) {
        TextDocumentIdentifier item = params.getTextDocument();

        if (item != null) {
            String uri = item.getUri();
            if (uri != null) {
				// The steps undo didOpen: sync status, listeners, stored document, cached
				// preprocessor and request information, then an empty diagnostics list is sent
				// through ParseMessageHandler.
				StatusProvider.removeSyncItem(uri);
                Trace.trace(this, "com.ibm.systemz.pl1.editor.core", 2,
                        "Deregistering cache update listener for " + uri);
                ICacheUpdateListener listener = listenerMap.get(uri);
                if (listener != null) {
                    RequestDocumentCache.getInstance().deregisterListener(uri);
                    PreprocessorInformationCache.getInstance().deregisterListener(uri);
                    listenerMap.remove(uri);
                }
                DocumentsHandler.getDocumentsHandler().close(uri);

				PreprocessorInformationCache.getInstance().removeInformation(uri, null);
        		RequestDocumentCache.getInstance().removeReferences(uri, null);
        		ParseMessageHandler pmh = new ParseMessageHandler(PLILanguageServer.getClient(), uri);
        		pmh.clearDiagnostics();
            }
        }
    }

    /**
     * Saving changes nothing here: stored text, version and diagnostics stay as they were.
     */
    public void didSave(DidSaveTextDocumentParams params) {

    }

    public void didChange(DidChangeTextDocumentParams params, PL1InitializationOptions options) {


        VersionedTextDocumentIdentifier doc = params.getTextDocument();
        String uri = doc.getUri();
        DocumentsHandler documentsHandler = DocumentsHandler.getDocumentsHandler();

        // Can't handle an update to a document we don't already have.
        if (!documentsHandler.exists(uri)) {
            return;
        }
        // Changes for URIs that were never opened return above without touching the syncing mark.
        StatusProvider.setIsSyncing(uri, true);

        // Get document currently stored in the documentsHandler
        Document activeDocument = documentsHandler.getDocument(uri);
        // Replace text of the existing document with the update sent by the client
        handleChanges(uri, activeDocument, params);

        // The stored Document is edited in place and stored again with the request's version; the
        // task reads its text only when it runs.
        final Integer reqVer = params.getTextDocument().getVersion();
        DocumentsHandler.getDocumentsHandler().openOrChange(uri, activeDocument, reqVer);
        try {
			Runnable validate = () -> {
					Validator.getInstance().setPl1CompilerOptions(getPl1CompilerOptions());
					Validator.getInstance().validate(activeDocument.get(), uri, options, reqVer);
					StatusProvider.setIsSyncing(uri, false);
			};
			PLILanguageServer.VIRTUAL_THREAD_EXECUTOR.execute(validate);
        } catch (Exception e) {
            LanguageServerPlugin.logException("Handle document change ", e);
        }
    }

    private void handleChanges(String uri, Document activeDocument, DidChangeTextDocumentParams params) {
        List<TextDocumentContentChangeEvent> contentChangeList = params.getContentChanges();
        // Events are applied in order to the same Document, so each event's range refers to the
        // text left by the events before it.
        for (TextDocumentContentChangeEvent changeEvent : contentChangeList) {

			// Adjust preprocessor region offsets, in case of content changes
			adjustPreprocessorRegions(uri, activeDocument, changeEvent);

            // Offset is start of the change, length is the delete length
            int offset = 0, length = 0;      // Initialize to zero value

            // With a range, rangeLength is used if sent, otherwise the length is measured from the
            // range. Without one the whole text is replaced: for a 120-character document, length
            // is 120 and the range runs from offset 0 to 120.
            Range range = changeEvent.getRange();
            if (range != null) {
            	// Text was replaced
                length = changeEvent.getRangeLength() != null ? changeEvent.getRangeLength()
                        : TextDocumentEditFactory.getRangeLength(activeDocument, range);
            } else {
            	// When range and rangeLength are omitted, the range assumes to be the whole document
                length = activeDocument.getLength();
                range = Utils.toRange(activeDocument, 0, length);
            }

            try {
                // Offset is the start of the range's line plus its character: a line starting at
                // offset 30 with character 5 gives 35. On a bad location the offset stays 0.
                offset = activeDocument.getLineOffset(range.getStart().getLine())
                        + range.getStart().getCharacter();
            } catch (BadLocationException e) {
                LanguageServerPlugin.logException(e.getMessage(), e);
            }

            // Create an insert, delete or replace edit based on offset and length from above
            TextEdit textEdit = null;
            String text = changeEvent.getText();

            // Zero length always means insert, even with empty text; a change with no range on an
            // empty document has length 0, so its full new text becomes an InsertEdit at 0.
            if (length == 0) {
                // Insert
                textEdit = new InsertEdit(offset, text);
            } else if (text.isEmpty()) {
                // Delete
                textEdit = new DeleteEdit(offset, length);
            } else {
                // Replace
                textEdit = new ReplaceEdit(offset, length, text);
            }

            // A failed edit is logged and the remaining events are still applied.
            try {
                textEdit.apply(activeDocument, 0);

            } catch (BadLocationException e) {
                LanguageServerPlugin.logException(e.getMessage(), e);
            }
        }
    }

	private void adjustPreprocessorRegions(String uri, Document activeDocument,
			TextDocumentContentChangeEvent changeEvent) {
		PreprocessorDocumentUtils.adjustPreprocessorRegions(uri, activeDocument, changeEvent);
	}
    			

    public String getPl1CompilerOptions() {
        return pl1CompilerOptions;
    }

    public void setPl1CompilerOptions(String pl1CompilerOptions) {
        this.pl1CompilerOptions = pl1CompilerOptions;
    }

    /**
     * Check for any other documents which are still syncing, queue them and
     * bump their versions so that they are validated again.
     * @return whether any document was added to the queue
     */
	private static synchronized boolean checkAndQueueValidatingDocuments(DocumentsHandler dh, String uri) {
        // Static and synchronized, so two opens cannot both find a URI absent from the shared
        // queue and push it twice. A queued document stored at version 4 is stored again as 5, and
        // runQueuedDocuments later passes that version to didChange.
        List<String> syncItemList = StatusProvider.getSyncItemList().stream()
			.filter(item -> !item.equals(uri)).toList();
		boolean addedToQueue = false;
		for (final String key : syncItemList) {
			// Check if a syncing status is set for that document
			if (StatusProvider.isSyncing(key) && !queuedDocuments.contains(key)) {
				queuedDocuments.push(key);
				dh.openOrChange(key, dh.getDocument(key), dh.getOrInitVersion(key) + 1);
				addedToQueue = true;
			}
		}
		return addedToQueue;
    }

	private void runQueuedDocuments(PL1InitializationOptions options, DocumentsHandler dh) {
		// The queue is used as a stack (push/poll), so the last document queued is revalidated
		// first.
		String uri;
		// The loop runs until poll finds the queue empty, so URIs pushed while draining are also
		// handled. Each gets an empty change list, so didChange leaves its text as it is, records
		// its current version and schedules validation; URIs closed since then are skipped by
		// didChange.
		while ((uri = queuedDocuments.poll()) != null) {
			DidChangeTextDocumentParams params = new DidChangeTextDocumentParams();
			VersionedTextDocumentIdentifier doc = new VersionedTextDocumentIdentifier(uri, dh.getVersion(uri));
			params.setTextDocument(doc);
			params.setContentChanges(new ArrayList<>());
			this.didChange(params, options);
		}
	}
}
