/*
 * Keeps the server's copies of open documents in step with client open, change and close
 * notifications, and validates each new text on the shared virtual-thread executor. Open and
 * change both mark the URI as syncing in StatusProvider and store the text and version through the
 * DocumentsHandler singleton. They then submit a validation task that clears the syncing flag when
 * it finishes. When a document is opened while others are still syncing, those URIs are pushed
 * onto a shared static queue with their stored version raised by one. The opening task can then
 * drain that queue by replaying an empty didChange for each URI, so each one is validated again
 * with its current text.
 */
package com.ibm.wazi.lsp.hlasm.core.handlers;

import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.sync.StatusProvider;
import com.ibm.wazi.lsp.common.core.sync.TextDocumentEditFactory;
import com.ibm.wazi.lsp.hlasm.core.HLASMLanguageServer;
import com.ibm.wazi.lsp.hlasm.core.lsp.RequestDocumentCache;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.TextEdit;

public class DocumentSyncHandler {

    /**
     * Static, so it is shared by every handler instance. It is a concurrent deque because open
     * tasks run on separate virtual threads. Each push is guarded by a contains check.
     */
    private static Deque<String> queuedDocuments =  new ConcurrentLinkedDeque<String>();

    public void didOpen(DidOpenTextDocumentParams params) {
        TextDocumentItem item = params.getTextDocument();

        if (item != null) {
            DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
            String uri = item.getUri();

            // mark the current document as syncing
            StatusProvider.setIsSyncing(uri, true);
            String text = item.getText();
            // The validation task below uses this captured string, not a later read of the
            // document.
            Document contents = new Document(text);

            Integer version = item.getVersion();
            // Both calls receive the same Document instance; didChange later fetches the stored
            // document by URI and edits it in place.
            dh.openOrChange(uri, contents, version);
            dh.setDocument(uri, contents);

            try {
                Runnable validate = () -> {

                    // Queueing is checked before this document validates, so the documents still
                    // flagged as syncing at this moment are the ones scheduled for a rerun.
                    boolean addedToQueue = checkAndQueueValidatingDocuments(dh, uri);
                    Validator.getInstance().validate(text, uri, uri, version);
                    // The queue is drained only when this task added to it and the current URI is
                    // not itself waiting in the queue.
                    if (addedToQueue && !queuedDocuments.contains(uri)) {
                        runQueuedDocuments(dh);
                    }
                    // The flag is cleared only after validation and any queue draining finish, so
                    // other opens still see this URI as syncing in the meantime.
                    StatusProvider.setIsSyncing(uri,false);
                };
                // execute returns at once, so the catch only covers submission failures such as a
                // rejected task; the syncing flag is reset there because the task will never run.
                HLASMLanguageServer.VIRTUAL_THREAD_EXECUTOR.execute(validate);
            }
            catch(Exception e) {
                StatusProvider.setIsSyncing(uri,false);
                LanguageServerPlugin.logException("Handle document open ",e);
            }
        }
    }

    /**
     * Drops the sync status for the URI and ends validation progress. The stored document, its
     * references and its diagnostics are removed only when RequestDocumentCache holds no entry for
     * the URI.
     */
    public void didClose(DidCloseTextDocumentParams params) {
        TextDocumentIdentifier item = params.getTextDocument();
        
        if (item != null) {
            String uri = item.getUri();
            StatusProvider.removeSyncItem(uri);
            Validator.endProgress();

            if (uri != null && null == RequestDocumentCache.getInstance().getFromURI(uri)) {
                DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
                dh.close(uri);
                RequestDocumentCache.getInstance().removeReferences(uri, null);
                ParseMessageHandler pmh = Validator.getInstance().getDiagnosticHandler(uri);
                pmh.clearDiagnostics();
            }
        }
    }

    /**
     * A URI that was never opened is ignored. An empty change list, as built by
     * runQueuedDocuments, leaves the text unchanged and only records the version and triggers
     * validation.
     */
    public void didChange(DidChangeTextDocumentParams params) {
        VersionedTextDocumentIdentifier doc = params.getTextDocument();
        int version = doc.getVersion();
        String uri = doc.getUri();
        DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
        if (dh.exists(uri)) {
            StatusProvider.setIsSyncing(uri, true);
            Document activeDocument = dh.getDocument(uri);
            List<TextDocumentContentChangeEvent> contentChangeList = params.getContentChanges();
            // Edits are applied in the order the client sent them, under the same lock the
            // validation tasks use to read the document, so a task never reads a half-applied
            // batch.
            synchronized (activeDocument) {
                for (TextDocumentContentChangeEvent changeEvent : contentChangeList) {
                    applyEdit(activeDocument, changeEvent);
                }
            }
            dh.openOrChange(uri, activeDocument, version);

            try {
                Runnable validate = () -> {
                    String text;
                    synchronized (activeDocument) {
                        // The copy is taken when the task runs, so it may already include edits
                        // from later changes.
                        text = activeDocument.get();
                    }
                    Validator.getInstance().validate(text, uri, uri, version);
                    StatusProvider.setIsSyncing(uri, false);
                };
                HLASMLanguageServer.VIRTUAL_THREAD_EXECUTOR.execute(validate);
            }
            catch(Exception e) {
                StatusProvider.setIsSyncing(uri, false);
                LanguageServerPlugin.logException("Handle document change ",e);
            }
        }
    }

    /**
     * Apply the edit to the activeDocument
     *
     * @param activeDocument the document to apply the edit to
     * @param changeEvent    the change event containing the edit information
     */
    private static void applyEdit(Document activeDocument, TextDocumentContentChangeEvent changeEvent) {
        // Offset and length are computed against the current text, so each change in a batch is
        // converted only after the previous one has been applied.
        Range range = changeEvent.getRange();  
        TextEdit edit = TextDocumentEditFactory.getTextEdit(changeEvent.getText(), TextDocumentEditFactory.getRangeOffset(activeDocument, range),
                TextDocumentEditFactory.getRangeLength(activeDocument, range));

        try {
            // A failed edit is logged and skipped, and the loop in didChange goes on with the
            // remaining changes.
            edit.apply(activeDocument, 0);

        } catch(MalformedTreeException e) {
            LanguageServerPlugin.logException("The text edit was not executed property.", e);
        } catch (BadLocationException e) {
            LanguageServerPlugin.logException("Document tree is in an invalid state.", e);
        }
    }

    /**
     *  Check what documents are undergoing validation, and add them to the queue
     *  @param dh the documenthandler reference
     *  @param uri the current uri
     *  @return true if a new item was added to the queue
     */
    private static boolean checkAndQueueValidatingDocuments(DocumentsHandler dh, String uri) {
        boolean addedToQueue = false;
        // Every URI in the sync list other than the one being opened is a candidate.
        for (String key : StatusProvider.getSyncItemList().stream().filter(item -> !item.equals(uri)).toList()) {
            if(StatusProvider.isSyncing(key) && !queuedDocuments.contains(key)) {
                // push inserts at the head, where poll later removes, so the most recently queued
                // URI is revalidated first.
                queuedDocuments.push(key);
                // bump the stored version of the queued document
                dh.openOrChange(key, dh.getDocument(key), dh.getOrSetVersion(key) != null ? dh.getVersion(key) + 1 : 1);
                addedToQueue = true;
            }
        }
        return addedToQueue;
    }

    /**
     *  Re-validate the queued documents
     */
    private void runQueuedDocuments(DocumentsHandler dh) {
        String uri;
        // The loop runs until the queue is empty, including URIs that other threads queue while it
        // runs.
        while((uri = queuedDocuments.poll()) != null) {

            // re-trigger the "didChange" method so that we can process the new change
            DidChangeTextDocumentParams params = new DidChangeTextDocumentParams();

            // Uses the version that was raised when the URI was queued.
            VersionedTextDocumentIdentifier doc = new VersionedTextDocumentIdentifier(uri, dh.getVersion(uri));
            params.setTextDocument(doc);
            params.setContentChanges(new ArrayList<TextDocumentContentChangeEvent>());

            // Runs on this task's thread; didChange submits its own validation task and does
            // nothing for a URI that DocumentsHandler no longer holds.
            didChange(params);
        }
    }
}
