/*
 * Holds the single process-wide store of open PL/I documents, their versions and parse
 * controllers, built on BaseDocumentsHandler. It gives the base class the right margin from a
 * parse controller's sectioned lex stream, a null check for parse controllers, a cleanup thread
 * name and syncing status from StatusProvider. Requests call awaitPl1ParseController, which polls
 * until a parse controller exists and the document is not syncing.
 */
package com.ibm.wazi.lsp.pli.core.handlers;

import com.ibm.systemz.common.editor.parse.SectionedLpgLexStream;
import com.ibm.systemz.pl1.editor.core.parser.Pl1ParseController;
import com.ibm.wazi.lsp.common.core.LSPConstants;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.cache.BaseDocumentsHandler;
import com.ibm.wazi.lsp.common.core.sync.StatusProvider;

import lpg.runtime.ILexStream;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

/**
 * Maintain the list of documents currently open in the editor.
 */
public class DocumentsHandler extends BaseDocumentsHandler<Document, Pl1ParseController> {

	/**
	 * Created eagerly; with the private constructor, getDocumentsHandler always returns this one
	 * instance.
	 */
	private static DocumentsHandler dh = new DocumentsHandler();

	private DocumentsHandler() {
	}

	public static DocumentsHandler getDocumentsHandler() {
		return dh;
	}
	
	@Override
	protected int extractRightMargin(Pl1ParseController ppc) {
		// The margin comes from the lexer only when its stream is a SectionedLpgLexStream; without
		// a controller, a lexer or that stream type, the default is used.
		if (ppc != null && ppc.getLexer() != null) {
			ILexStream iLexStream = ppc.getLexer().getILexStream();
			if (iLexStream instanceof SectionedLpgLexStream<?>) {
				SectionedLpgLexStream<?> lexStream = (SectionedLpgLexStream<?>)iLexStream;
				return lexStream.getMarginR();
			}
		}
		// Default right margin
		return LSPConstants.DEFAULT_RIGHT_MARGIN;
	}

	@Override
	protected boolean isValidParseController(Pl1ParseController ppc) {
		if (ppc != null) {
			return true;
		}
		return false;
	}
	
	protected String getCleanupThreadName() {
		return "PLIDocumentsHandler";
	}
	
	protected int getDefaultRightMargin() {
		return LSPConstants.DEFAULT_RIGHT_MARGIN;
	}
	
	protected boolean isSyncing(String uri) {
		return StatusProvider.isSyncing(uri);
	}

	public Pl1ParseController awaitPl1ParseController(String uri, CancelChecker code) {
		return awaitPl1ParseController(uri, code, DEFAULT_AWAIT_SLEEP_MS, false);
	}

	public Pl1ParseController awaitPl1ParseController(String uri, CancelChecker code, int sleepTime) {
		return awaitPl1ParseController(uri, code, sleepTime, false);
	}

	public Pl1ParseController awaitPl1ParseController(String uri, CancelChecker code,
		boolean nullOnVersionChange) {
	return awaitPl1ParseController(uri, code, DEFAULT_AWAIT_SLEEP_MS, nullOnVersionChange);
}

	/**
	 * Polls every sleepTime milliseconds with no time limit; cancellation ends the wait by the
	 * exception from checkCanceled. With nullOnVersionChange, a version read as 3 on entry that
	 * becomes 4 makes it return null.
	 */
	public Pl1ParseController awaitPl1ParseController(String uri, CancelChecker code, int sleepTime, boolean nullOnVersionChange) {
		Pl1ParseController localPpc = (Pl1ParseController) getParseController(uri);
		Integer version = getVersion(uri);
		// The controller is read again on each pass, since a finished validation may have stored a
		// new one.
		while ((localPpc == null || StatusProvider.isSyncing(uri))) {
			localPpc = (Pl1ParseController) getParseController(uri);
			if (code != null) {
				code.checkCanceled();
			}
			if (nullOnVersionChange && !version.equals(getVersion(uri))) {
				return null;
			}
			try {
				Thread.sleep(sleepTime);
			} catch (Exception e) {
				LanguageServerPlugin.logException("Request interrupted while waiting on parse.", e);
				// The interrupt status is restored after logging, and the wait gives up with null.
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return localPpc;
	}

	public void setPl1ParseController(String uri, Pl1ParseController cpc) {
		setParseController(uri, cpc);
	}

}
