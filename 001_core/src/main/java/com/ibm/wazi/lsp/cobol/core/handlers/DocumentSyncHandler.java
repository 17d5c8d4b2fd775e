package com.ibm.wazi.lsp.cobol.core.handlers;

import com.ibm.ftt.common.tracing.Trace;
import com.ibm.wazi.lsp.cobol.core.CobolLanguageServer;
import com.ibm.wazi.lsp.cobol.core.lsp.COBOLInitializationOptions;
import com.ibm.wazi.lsp.cobol.core.lsp.RequestDocumentCache;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.core.handlers.PreprocessorDocumentUtils;
import com.ibm.wazi.lsp.common.core.lsp.ExtendedInitializationOptions;
import com.ibm.wazi.lsp.common.core.lsp.ICacheUpdateListener;
import com.ibm.wazi.lsp.common.core.lsp.PreprocessorInformation;
import com.ibm.wazi.lsp.common.core.lsp.PreprocessorInformationCache;
import com.ibm.wazi.lsp.common.core.sync.StatusProvider;
import com.ibm.wazi.lsp.common.core.sync.TextDocumentEditFactory;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
 * A Document Sync handler for COBOL Language Server.
 */
public class DocumentSyncHandler {

  protected Map<String, ICacheUpdateListener> listenerMap;
  /**
   * Shared by every handler instance and every validation task. It holds the URIs of other
   * documents that were still syncing when an open's validation started, so they can be
   * revalidated afterwards. Push and pop both work at the head, so the most recently queued URI is
   * revalidated first.
   */
  private static Deque<String> queuedDocuments = new ConcurrentLinkedDeque<>();

  public DocumentSyncHandler() {
    this.listenerMap = new HashMap<>();
  }

  /**
   * Cache update listener which revalidates the document when a cache update occurs for the relevant
   * document.
   *
   */
  protected class CacheUpdateListener implements ICacheUpdateListener {
    protected String uri;

    /**
     * Create a new listener for the given URI.
     *
     * @param uri The URI we are listening on
     */
    public CacheUpdateListener(String uri) {
      this.uri = uri;
    }

    @Override
    public void documentUpdated(String uri, ExtendedInitializationOptions options) {
      Trace.trace(this, "com.ibm.systemz.cobol.editor.core", 2, "Document updated: " + uri);

      DocumentsHandler documentsHandler = DocumentsHandler.getDocumentsHandler();
      Document doc = documentsHandler.getDocument(this.uri);
      // The document may already have been closed, and then there is nothing to revalidate.
      if (doc == null) {
        return;
      }

      PreprocessorInformation preprocInfo =
          PreprocessorInformationCache.getInstance().getInformation(this.uri);

      // An update for this same URI is ignored unless preprocessor information exists for it.
      // Updates reported for any other URI always revalidate this document while it is open.
      if (uri.equals(this.uri) && preprocInfo == null) {
        return;
      }

      // Mark in-progress
      StatusProvider.setIsSyncing(this.uri, true);

      try {
        // The text is read when the task runs, so the edits made up to then are validated.
        final Runnable validate = () -> {
          Validator.getInstance().validate(doc.get(), this.uri, (COBOLInitializationOptions) options,
              documentsHandler.getVersion(this.uri), false);
          StatusProvider.setIsSyncing(this.uri, false);
        };
        CobolLanguageServer.VIRTUAL_THREAD_EXECUTOR.execute(validate);
      } catch (Exception e) {
        // clean up sync status in case of error
        StatusProvider.setIsSyncing(this.uri, false);
        LanguageServerPlugin.logException("Exception while document updated: " + uri, e);
      }
    }
  }

  /**
   * This handles the didOpen event from the document item passed as a parameter.
   *
   * @param params An object conforming to the DidOpenTextDocumentParams interface.
   * @param options An object conforming to the COBOLInitializationOptions interface.
   */
  public void didOpen(DidOpenTextDocumentParams params, COBOLInitializationOptions options) {
    TextDocumentItem item = params.getTextDocument();
    if (item != null) {
      DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
      String uri = item.getUri();
      // This is set before the document is stored, so requests awaiting the parse controller keep
      // polling until this validation clears the flag.
      StatusProvider.setIsSyncing(uri, true);
      final String text = item.getText();
      final Integer version = item.getVersion();
      Document contents = new Document(text);
      dh.openOrChange(uri, contents, version);
      Trace.trace(this, "com.ibm.systemz.cobol.editor.core", 2, "Registering cache update listener for " + uri);
      ICacheUpdateListener listener = new CacheUpdateListener(uri);
      RequestDocumentCache.getInstance().registerListener(uri, listener);
      PreprocessorInformationCache.getInstance().registerListener(uri, listener);
      // This entry lets didClose find the listener. The caches are deregistered only when an entry
      // is found here.
      listenerMap.put(uri, listener);
      try {
        final Runnable validate = () -> {
          boolean addedToQueue = checkAndQueueValidatingDocuments(dh, uri);
          Validator.getInstance().validate(text, uri, options, version, false);
          StatusProvider.setIsSyncing(uri, false);
          // The queue is drained only when this task queued something.
          if (addedToQueue)
            runQueuedDocuments(options, dh);
        };
        CobolLanguageServer.VIRTUAL_THREAD_EXECUTOR.execute(validate);
      } catch (Exception e) {
        // clean up sync status in case of error
        StatusProvider.setIsSyncing(uri, false);
        LanguageServerPlugin.logException("Handle document open ", e);
      }
    }
  }

  /**
   * This handles the didClose event from the document item passed as a parameter.
   *
   * @param params An object conforming to the DidCloseTextDocumentParams interface.
   */
  public void didClose(DidCloseTextDocumentParams params) {
    TextDocumentIdentifier item = params.getTextDocument();
    if (item != null) {
      String uri = item.getUri();
      if (uri != null) {
        StatusProvider.removeSyncItem(uri);
        Trace.trace(this, "com.ibm.systemz.cobol.editor.core", 2,
            "Deregistering cache update listener for " + uri);
        ICacheUpdateListener listener = listenerMap.get(uri);
        if (listener != null) {
          RequestDocumentCache.getInstance().deregisterListener(uri);
          PreprocessorInformationCache.getInstance().deregisterListener(uri);
          listenerMap.remove(uri);
        }
        // The cached state is dropped after the listeners are removed, so a cache update can no
        // longer revalidate the closed document. Diagnostics are cleared last.
        DocumentsHandler.getDocumentsHandler().close(uri);
        PreprocessorInformationCache.getInstance().removeInformation(uri, null);
        RequestDocumentCache.getInstance().removeReferences(uri, null);
        CobolLanguageServer.getInstance();
        ParseMessageHandler pmh = new ParseMessageHandler(CobolLanguageServer.getClient(), uri);
        pmh.clearDiagnostics();
      }
    }
  }

  /**
   * This handles the didSave event from the document item passed as a parameter.
   *
   * @param params An object conforming to the DidSaveTextDocumentParams interface.
   */
  public void didSave(DidSaveTextDocumentParams params) {
    // Saving never revalidates. It only drops the references of preprocessed documents.
    String uri = params.getTextDocument().getUri();
    PreprocessorInformation preprocInfo =
        PreprocessorInformationCache.getInstance().getInformation(uri);

    // Drop cached references of preprocessed documents so they are recomputed
    if (preprocInfo != null) {
      RequestDocumentCache.getInstance().removeReferences(uri, null);
    }
  }

  /**
   * This handles the didChange event from the document item passed as a parameter.
   *
   * @param params An object conforming to the DidChangeTextDocumentParams interface.
   * @param options An object conforming to the COBOLInitializationOptions interface.
   */
  public void didChange(DidChangeTextDocumentParams params, COBOLInitializationOptions options) {
    VersionedTextDocumentIdentifier doc = params.getTextDocument();
    String uri = doc.getUri();

    DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
    // Changes to a URI that is not open are ignored.
    if (dh.exists(uri)) {
      StatusProvider.setIsSyncing(uri, true);
      Document activeDocument = dh.getDocument(uri);
      List<TextDocumentContentChangeEvent> contentChangeList = params.getContentChanges();
      // Each event's range refers to the text left by the previous event, so events must be
      // applied in list order.
      for (TextDocumentContentChangeEvent changeEvent : contentChangeList) {
        // first adjusting the preprocessor regions then change so
        // that the old preproc region info is used for adjustments
        adjustPreprocessorRegions(uri, activeDocument, changeEvent);
        applyChange(activeDocument, changeEvent);
      }

      Integer version = params.getTextDocument().getVersion();
      DocumentsHandler.getDocumentsHandler().openOrChange(uri, activeDocument, version);
      try {
        final Runnable validate = () -> {
          Validator.getInstance().validate(activeDocument.get(), uri, options,
              version, false);
          StatusProvider.setIsSyncing(uri, false);
        };
        CobolLanguageServer.VIRTUAL_THREAD_EXECUTOR.execute(validate);
      } catch (Exception e) {
        // clean up sync status in case of error
        StatusProvider.setIsSyncing(uri, false);
        LanguageServerPlugin.logException("Handle document change ", e);
      }
    }
  }

  private void adjustPreprocessorRegions(String uri, Document activeDocument,
      TextDocumentContentChangeEvent changeEvent) {
    PreprocessorDocumentUtils.adjustPreprocessorRegions(uri, activeDocument, changeEvent);
  }

  private void applyChange(Document activeDocument, TextDocumentContentChangeEvent changeEvent) {
    Range range = changeEvent.getRange();
    final int length;
    if (range != null) {
      // The length of the replaced span comes from rangeLength, or from the range when it is absent.
      length = changeEvent.getRangeLength() != null ? changeEvent.getRangeLength()
          : TextDocumentEditFactory.getRangeLength(activeDocument, range);
    } else {
      // A null range means the event carries the full new text, so the whole document is replaced.
      // For example, a 120-character document becomes a replace of offset 0, length 120.
      length = activeDocument.getLength();
      range = Utils.toRange(activeDocument, 0, length);
    }

    int startOffset = 0;
    try {
      // Offset is the line start plus the character. For example, a line starting at 160 with
      // character 7 gives 167. If the line lookup fails, the error is logged and the offset stays
      // 0.
      startOffset =
          activeDocument.getLineOffset(range.getStart().getLine()) + range.getStart().getCharacter();
    } catch (BadLocationException e) {
      LanguageServerPlugin.logException(e.getMessage(), e);
    }

    TextEdit edit = null;
    String text = changeEvent.getText();
    // A zero length makes an insert and empty text makes a delete. When both are empty, an empty
    // string is inserted.
    if (length == 0)
      edit = new InsertEdit(startOffset, text);
    else if (text.isEmpty())
      edit = new DeleteEdit(startOffset, length);
    else
      edit = new ReplaceEdit(startOffset, length, text);

    try {
      edit.apply(activeDocument, 0);
    } catch (BadLocationException e) {
      LanguageServerPlugin.logException(e.getMessage(), e);
    }
  }

  // Push other documents that are still validating to a queue
  private static boolean checkAndQueueValidatingDocuments(DocumentsHandler dh, String uri) {
    boolean addedToQueue = false;
    List<String> sourceList =
        StatusProvider.getSyncItemList().stream().filter(item -> !item.equals(uri)).toList();
    for (String key : sourceList) {
      if (StatusProvider.isSyncing(key) && !queuedDocuments.contains(key)) {
        queuedDocuments.push(key);
        dh.openOrChange(key, dh.getDocument(key), dh.getOrInitVersion(key) + 1);
        addedToQueue = true;
      }
    }
    return addedToQueue;
  }

  /**
   * Each popped URI goes through didChange with no content changes and its current, already bumped
   * version. This stores the document again and validates its existing text. The loop ends when
   * the queue is empty.
   */
  private void runQueuedDocuments(COBOLInitializationOptions options, DocumentsHandler dh) {
    String uri;
    while ((uri = queuedDocuments.poll()) != null) {
      DidChangeTextDocumentParams params = new DidChangeTextDocumentParams();
      VersionedTextDocumentIdentifier doc = new VersionedTextDocumentIdentifier(uri, dh.getVersion(uri));
      params.setTextDocument(doc);
      params.setContentChanges(new ArrayList<>());
      this.didChange(params, options);
    }
  }
}
