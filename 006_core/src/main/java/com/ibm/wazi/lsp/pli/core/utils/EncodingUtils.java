package com.ibm.wazi.lsp.pli.core.utils;

import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.protocol.DocumentEncodingCancelChecker;
import com.ibm.wazi.lsp.common.protocol.DocumentEncodingParams;
import com.ibm.wazi.lsp.common.protocol.DocumentEncodingResponse;
import com.ibm.wazi.lsp.pli.core.PLILanguageServer;

import org.eclipse.lsp4j.jsonrpc.CancelChecker;

/**
 * Utility class for retrieving document encoding information.
 */
public class EncodingUtils {

    /**
     * Get the encoding for a document using the document/encoding extension.
     *
     * @param documentUri The document URI
     * @return The encoding, or null if not available
     */
    public static String getDocumentEncoding(String documentUri) {
        // Each call gets its own new cancel checker for the request.
        return getDocumentEncoding(documentUri, new DocumentEncodingCancelChecker());
    }

    /**
     * Get the encoding for a document using the document/encoding extension.
     *
     * @param documentUri The document URI
     * @param cancelChecker The cancel checker for the request
     * @return The encoding, or null if not available
     */
    public static String getDocumentEncoding(String documentUri, CancelChecker cancelChecker) {
        DocumentEncodingParams params = new DocumentEncodingParams(documentUri);
        DocumentEncodingResponse response = PLILanguageServer.getInstance().requestDocumentEncoding(params, cancelChecker);

        // Null is returned when there is no response or no encoding, so callers must handle null.
        // Only a found encoding is logged.
        if (response != null && response.getEncoding() != null) {
            LanguageServerPlugin.logInfo("Retrieved encoding '" + response.getEncoding() + "' for document: " + documentUri + " (using document/encoding)");
            return response.getEncoding();
        }

        return null;
    }

    /**
     * Private constructor to prevent instantiation.
     */
    private EncodingUtils() {
    }
}
