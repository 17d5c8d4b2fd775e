package com.ibm.wazi.lsp.cobol.core.handlers;

import com.ibm.systemz.cobol.editor.core.copy.handler.CopyBookMessageHandler;
import com.ibm.systemz.cobol.editor.core.parser.CobolParseController;
import com.ibm.systemz.cobol.editor.core.parser.conditionalCompile.ContentsLexerLpgLexStream;
import com.ibm.systemz.common.editor.parse.SectionedPrsStream;
import com.ibm.wazi.lsp.cobol.core.CobolLanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.core.handlers.ISyncStatusListener;
import com.ibm.wazi.lsp.common.core.sync.StatusProvider;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.DocumentLink;
import org.eclipse.lsp4j.DocumentLinkParams;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

/**
 * Request state (uri, doc, lst) lives in fields. Nothing here clears lst, so links accumulate
 * across calls, and one instance should serve one request.
 */
public class DocumentLinkHandler implements ISyncStatusListener {
	private final List<DocumentLink> lst = new ArrayList<>();
	private String uri = null;
	private Document doc = null;
	private final Object syncObject = new Object();

	/**
	 * This is the entry point for retrieving DocumentLinks. Adds the
	 * DocumentLinkHandler to the "listeners" list, retrieves the syntax tree and
	 * looks for copybooks that are used in the copy statements. Then, if a
	 * copybook is used inside a copy statement, calls createLink to create a
	 * DocumentLink for that location.
	 * 
	 * @param params
	 * @param code
	 * @return a list of any DocumentLinks that are found in the document
	 */
	public List<DocumentLink> getDocumentLinks(DocumentLinkParams params, CancelChecker code) {
		// The uri is set before registering as a listener, because syncEvent compares incoming
		// events against it.
		uri = params.getTextDocument().getUri();
		if (code.isCanceled()) {
			CobolLanguageServerPlugin.logInfo("Document Link Request cancelled");
			// A cancelled request returns whatever lst already holds, which is empty for a fresh
			// instance.
			return lst;
		}

		// The listener is registered only for the duration of the request; the finally block
		// removes it even when cancellation throws.
		StatusProvider.addSyncListener(this); // Add this to the 'listeners' list to be notified if sync complete event
												// occurs for given uri
		try {
			DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
			if (dh != null) {
				CobolParseController cpc = dh.awaitCobolParseController(uri, code, true); // retrieve syntax tree
				// With no parse controller there is no lex stream to scan, so the list is returned
				// without links.
				if (cpc == null) {
					return lst;
				}
			}
			code.checkCanceled(); // check if cancelled
			return doGetDocumentLinks(code);
		} finally {
			StatusProvider.removeSyncListener(this);
		}
	}

	/**
	 * Checks to see if the synchronization between the language server and client
	 * is complete, and if so, notifies all objects that are waiting for it to
	 * finish.
	 */
	@Override
	public void syncEvent(SyncStatus eventType, String uri) {
		// Only a completed sync for this handler's own uri wakes threads waiting on syncObject.
		// The incoming uri must be non-null.
		if (eventType == SyncStatus.EVENT_COMPLETE && uri.equals(this.uri)) {
			synchronized (syncObject) {
				syncObject.notifyAll();
			}
		}

	}

	/**
	 * Using the handlers and information from the currentstream (tree), this
	 * function adds the relevant documentLinks from the current and copybook
	 * streams.
	 * 
	 * @param code
	 * @return the compiled list of DocumentLinks
	 */
	protected List<DocumentLink> doGetDocumentLinks(CancelChecker code) {
		// doc is stored in a field because createLink uses it to turn offsets into ranges; it must
		// be set before findDocumentLinks runs.
		doc = DocumentsHandler.getDocumentsHandler().getDocument(uri); // document associated with the uri
		CobolParseController cpc = DocumentsHandler.getDocumentsHandler().awaitCobolParseController(uri, code); // retrieve
																												// syntax
																												// tree
		assert (cpc != null);
		try {
			// Links come from the last good lex results, so they can lag behind text that
			// currently fails to lex.
			SectionedPrsStream<?> currentStream = cpc.getLastGoodLexResults();
			if (currentStream != null) {
				findDocumentLinks(currentStream);
			}
		} catch (ConcurrentModificationException | NullPointerException | OperationCanceledException cme) {
			// These exceptions are only logged. Links found before the failure are still returned
			// and passed to diagnostics.
			CobolLanguageServerPlugin.logException("Exception occured while getting document links", cme);
		}
		// The diagnostic handler receives the same list object that is returned.
		Validator.getInstance().getDiagnosticHandler(uri).processDocumentLinks(lst);
		return lst;
	}

	/**
	 * General purpose function to find a ContentsLexer to identify whether the
	 * currentStream (tree) is a copybook or not, and calls functions for the
	 * specific case.
	 * 
	 * @param currentStream
	 */
	public void findDocumentLinks(SectionedPrsStream<?> currentStream) {
		// Each child stream is checked twice. Contents-lexer streams are scanned for copybook
		// children, and direct children of currentStream link themselves. A stream matching both
		// checks produces links from both paths.
		List<SectionedPrsStream<?>> childStreams = currentStream.getAllChildrenPrsStreams();
		for (SectionedPrsStream<?> child : childStreams) {
			CobolLanguageServerPlugin.logInfo("after getting childstreams");
			if (child.getILexStream() instanceof ContentsLexerLpgLexStream) {
				ifNotCopybook(child); // this document is not a copybook, it is a root copy statement
			}
			if (child.getParent() == currentStream) {
				ifCopybook(child); // this document is a copybook
			}
		}
	}

	/**
	 * This function is used when this Document that should be linked is not a
	 * copybook, but is a copy statement. Creates a link via createLink function.
	 * 
	 * @param child
	 */
	public void ifNotCopybook(SectionedPrsStream<?> child) {
		ArrayList<?> ccChildList = child.getChildren();
		for (Object ccChild : ccChildList) {
			if (ccChild instanceof SectionedPrsStream) { // not a copybook, iterating through this documents
				if (((SectionedPrsStream<?>) ccChild)
						.getMessageHandler() instanceof CopyBookMessageHandler) { // copybook found
					CopyBookMessageHandler handler = (CopyBookMessageHandler) ((SectionedPrsStream<?>) ccChild)
							.getMessageHandler();
					createLink(handler, child);
				}
			}
		}
	}

	/**
	 * This function is used when this Document that should be linked is a copybook,
	 * or more specifically, a child copybook of another copybook. Creates a link
	 * via createLink function.
	 * 
	 * @param child
	 */
	public void ifCopybook(SectionedPrsStream<?> child) {
		if (child.getMessageHandler() instanceof CopyBookMessageHandler) {
			CopyBookMessageHandler handler = (CopyBookMessageHandler) child.getMessageHandler(); // document is a child
																									// copybook
			createLink(handler, child);
		}
	}

	/**
	 * This function creates a DocumentLink in the format expected by the client and
	 * adds it to the List of Document Links.
	 * 
	 * @param handler
	 * @param child
	 */
	public void createLink(CopyBookMessageHandler handler, SectionedPrsStream<?> child) {
		// The handler's end offset is inclusive, hence the +1: start 100 and end 107 give a length
		// of 8.
		Range range = Utils.toRange(doc, handler.getStart(), (handler.getEnd() - handler.getStart()) + 1);
		String cpyUri = child.getLexStream().getFileName();
		// Streams without a file name produce no link.
		if (cpyUri == null) {
			return;
		}
		if (cpyUri.startsWith("file:////")) {
			// Four slashes after the scheme become three. replace rewrites every occurrence, not
			// only the prefix.
			cpyUri = cpyUri.replace("file:////", "file:///");
		}
		DocumentLink link = new DocumentLink();
		link.setRange(range);
		link.setTarget(cpyUri);
		lst.add(link); // add this DocumentLink to the list
	}

}
