/*
 * Builds document links from include directives in a PL/I source to the included files.
 * getDocumentLinks registers the handler as a sync listener while it waits for the parse
 * controller. It then walks the child lexer streams of the last good lex result. Each stream with
 * an include-file message handler becomes a link from the directive's character range to that
 * stream's file name. Links accumulate in instance fields, and the final list goes through the
 * document's diagnostic handler before it is returned.
 */
package com.ibm.wazi.lsp.pli.core.handlers;

import com.ibm.systemz.common.editor.parse.SectionedPrsStream;
import com.ibm.systemz.pl1.editor.core.include.handler.IncludeFileMessageHandler;
import com.ibm.systemz.pl1.editor.core.parser.Pl1ParseController;
import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.core.handlers.ISyncStatusListener;
import com.ibm.wazi.lsp.common.core.sync.StatusProvider;
import com.ibm.wazi.lsp.pli.core.PLILanguageServerPlugin;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import lpg.runtime.ILexStream;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.DocumentLink;
import org.eclipse.lsp4j.DocumentLinkParams;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public class DocumentLinkHandler implements ISyncStatusListener {

	private final List<DocumentLink> lst = new ArrayList<>();
	private String uri = null;
	private Document doc = null;

	/**
	 * Monitor that syncEvent notifies when a sync of the current uri completes.
	 */
	private final Object syncObject = new Object();

	public List<DocumentLink> getDocumentLinks(DocumentLinkParams params, CancelChecker code) {
		uri = params.getTextDocument().getUri();
		if (code.isCanceled()) {
			PLILanguageServerPlugin.logInfo("Document Link Request cancelled");
			return lst;
		}

		StatusProvider.addSyncListener(this);
		try {
			DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
			// If this wait yields no controller, the request ends early with the current list;
			// when dh is null, the check is skipped.
			if (dh != null && dh.awaitPl1ParseController(uri, code, true) == null) {
				return lst;
			}
			code.checkCanceled();

			return doGetDocumentLinks(code);
		} finally {
			StatusProvider.removeSyncListener(this);
		}
	}

	@Override
	public void syncEvent(SyncStatus eventType, String uri) {
		// Only completion events for the uri this handler is serving wake waiters.
		if (eventType == SyncStatus.EVENT_COMPLETE && uri.equals(this.uri)) {
			synchronized (syncObject) {
				syncObject.notifyAll();
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected List<DocumentLink> doGetDocumentLinks(CancelChecker code) {
		this.doc = DocumentsHandler.getDocumentsHandler().getDocument(uri);
		try {
			Pl1ParseController cpc = DocumentsHandler.getDocumentsHandler().awaitPl1ParseController(uri, code);

			assert cpc != null;
			SectionedPrsStream<?> currentStream = cpc.getLastGoodLexResults();
			if (currentStream != null) {
				List<SectionedPrsStream<?>> childStreams = currentStream.getAllChildrenPrsStreams();

				if (childStreams != null) {
					childStreamNotNull(childStreams, currentStream);
				}
			}

		} catch (ConcurrentModificationException e) {
			// ignored
		}
		Validator.getInstance().getDiagnosticHandler(uri).processDocumentLinks(this.lst);
		return lst;
	}
	
	public void childStreamNotNull( List<SectionedPrsStream<?>> childStreams, SectionedPrsStream<?> currentStream) {
		for (SectionedPrsStream<?> child : childStreams) {
			// For a child that is not itself an include stream, its sub-streams that carry include
			// handlers are linked, one level deeper.
			if (child.getILexStream() instanceof ILexStream) {
				if (child.getMessageHandler() instanceof IncludeFileMessageHandler) {
				} else {
					ArrayList<?> ccChildList = child.getChildren();
					for (Object ccChild : ccChildList) {
						if (ccChild instanceof SectionedPrsStream) {
							if (((SectionedPrsStream<?>) ccChild).getMessageHandler() instanceof IncludeFileMessageHandler) {
								IncludeFileMessageHandler handler = (IncludeFileMessageHandler) ((SectionedPrsStream<?>) ccChild).getMessageHandler();
								createLink( handler, (SectionedPrsStream<?>) ccChild);
							}
						}
					}
				}
			}
			// Separately, a direct child of the top stream that is itself an include stream is
			// linked.
			if (child.getParent() == currentStream) {
				if (child.getMessageHandler() instanceof IncludeFileMessageHandler) {
					IncludeFileMessageHandler handler = (IncludeFileMessageHandler) child.getMessageHandler();
					createLink( handler, child);
				}
			}
		}
	}
	
	public void createLink (IncludeFileMessageHandler handler, SectionedPrsStream<?> child ) {
		// Start and end are inclusive offsets, so the length is end - start + 1; start 10 and end
		// 19 give a 10-character range.
		Range range = Utils.toRange(this.doc, handler.getStart(), handler.getEnd() - handler.getStart() + 1);
		String cpyUri = child.getLexStream().getFileName();
		if (cpyUri == null) {
			return;
		}

		if (cpyUri.startsWith("file:////")) {
			cpyUri = cpyUri.replace("file:////", "file:///");
		}

		DocumentLink link = new DocumentLink(range, cpyUri);
		this.lst.add(link);
	}
}
