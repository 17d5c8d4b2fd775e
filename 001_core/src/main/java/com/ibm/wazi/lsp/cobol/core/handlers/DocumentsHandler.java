package com.ibm.wazi.lsp.cobol.core.handlers;

import com.ibm.systemz.cobol.editor.core.parser.CobolParseController;
import com.ibm.systemz.common.editor.parse.SectionedLpgLexStream;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.LSPConstants;
import com.ibm.wazi.lsp.common.core.cache.BaseDocumentsHandler;
import com.ibm.wazi.lsp.common.core.sync.StatusProvider;

import lpg.runtime.ILexStream;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public class DocumentsHandler extends BaseDocumentsHandler<Document, CobolParseController> {

  /**
   * The single instance is created eagerly, and the private constructor keeps it the only one.
   */
  private static DocumentsHandler dh = new DocumentsHandler();

  private DocumentsHandler() {};

  public static DocumentsHandler getDocumentsHandler() {
    return dh;
  }

  @Override
protected int extractRightMargin(CobolParseController controller) {
	// Uses the right margin from the lexer's sectioned stream when one exists. Otherwise it falls
	// back to 73, the same value as getDefaultRightMargin.
	if (controller != null && controller.getLexer() != null) {
		final ILexStream iLexStream = controller.getLexer().getILexStream();
		if (iLexStream instanceof SectionedLpgLexStream) {
			SectionedLpgLexStream<?> lexStream = (SectionedLpgLexStream<?>) iLexStream;
			return lexStream.getMarginR();
		}
	}

	return LSPConstants.DEFAULT_RIGHT_MARGIN;
}

  @Override
protected boolean isValidParseController(CobolParseController controller) {
    return controller != null;
}

  
protected String getCleanupThreadName() {
    return "COBOLDocumentsHandler";
}

  
protected int getDefaultRightMargin() {
    return LSPConstants.DEFAULT_RIGHT_MARGIN;
}

  
protected boolean isSyncing(String documentUri) {
    return StatusProvider.isSyncing(documentUri);
}

	/**
	 * Try to block on an uri returning @link CobolParseController
	 *
	 * @param documentUri
	 * @return the parse controller of the document
	 */
	public CobolParseController awaitCobolParseController(final String documentUri, CancelChecker cancelChecker) {
		return awaitCobolParseController(documentUri, cancelChecker, DEFAULT_AWAIT_SLEEP_MS, false);
	}

	/**
	 * Try to block on an uri returning @link CobolParseController
	 *
	 * @param documentUri
	 * @return the parse controller of the document
	 */
	public CobolParseController awaitCobolParseController(final String documentUri, CancelChecker code,
			final int sleepTime) {

		return awaitCobolParseController(documentUri, code, sleepTime, false);
	}

	/**
	 * Try to block on an uri returning @link CobolParseController
	 *
	 * @param documentUri
	 * @return the parse controller of the document
	 */
	public CobolParseController awaitCobolParseController(final String documentUri, CancelChecker cancelChecker,
			boolean nullOnVersionChange) {
		return awaitCobolParseController(documentUri, cancelChecker, DEFAULT_AWAIT_SLEEP_MS, nullOnVersionChange);
	}

	/**
	 * Try to block on an uri returning @link CobolParseController
	 *
	 * @param documentUri
	 * @return the parse controller of the document, or null if the version changed while
	 *         nullOnVersionChange is set
	 */
	@SuppressWarnings("unchecked")
	public CobolParseController awaitCobolParseController(final String documentUri, CancelChecker cancelChecker,
			final int sleepTime, boolean nullOnVersionChange) {
		CobolParseController localCpc = getParseController(documentUri);
		// Captured once before the loop. Any later change, e.g. 4 to 5 from a newer edit, returns
		// null when nullOnVersionChange is set.
		Integer version = getVersion(documentUri);
		// Polls until a parse controller exists and the document is no longer marked syncing. A
		// flag that is never cleared keeps the caller here until the cancel checker throws.
		while (localCpc == null || StatusProvider.isSyncing(documentUri)) {
			localCpc = getParseController(documentUri);
			if (cancelChecker != null) {
				cancelChecker.checkCanceled();
			}
			if (nullOnVersionChange && !version.equals(getVersion(documentUri))) {
				return null;
			}
			try {
				// The sleep is in milliseconds. Overloads that take no sleep time use 40.
				Thread.sleep(sleepTime);
			} catch (Exception e) {
				LanguageServerPlugin.logException("Request interrupted while waiting on parse.", e);
				Thread.currentThread().interrupt(); // restore interrupted flag after logging
				return localCpc;
			}
		}
		return localCpc;
	}

  /**
   * Sets the parse controller of the specified uri to the cpc given.
   *
   * @param uri The uri to set
   * @param cpc The parse controller to use
   */
  public void setCobolParseController(final String uri, final CobolParseController cpc) {
    setParseController(uri, cpc);
  }

}
