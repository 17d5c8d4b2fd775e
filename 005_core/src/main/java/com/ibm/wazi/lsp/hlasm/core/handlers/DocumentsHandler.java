/*
 * Supplies the single HLASM document store, a BaseDocumentsHandler of jface Documents that uses no
 * parse controller. The instance is created eagerly and shared through getDocumentsHandler.
 */
package com.ibm.wazi.lsp.hlasm.core.handlers;

import com.ibm.wazi.lsp.common.core.LSPConstants;
import com.ibm.wazi.lsp.common.core.cache.BaseDocumentsHandler;

import java.util.Map;

import org.eclipse.jface.text.Document;

public class DocumentsHandler  extends BaseDocumentsHandler<Document,  Void > {
    private static DocumentsHandler dh = new DocumentsHandler();
    
    private DocumentsHandler() {}
    
    public static synchronized DocumentsHandler getDocumentsHandler() {
        return dh;
    }
    
    @Override
    protected int extractRightMargin(Void controller) {
        return LSPConstants.DEFAULT_RIGHT_MARGIN;
    }

    @Override
    protected boolean isValidParseController(Void controller) {
        return false;
    }

    protected String getCleanupThreadName() {
        return "HLASMDocumentsHandler";
    }

    protected int getDefaultRightMargin() {
        return LSPConstants.DEFAULT_RIGHT_MARGIN;
    }

    protected boolean isSyncing(String uri) {
        return false;
    }

    public Map<String, Document> getDocuments() {
        return this.documents;
    }

    /**
     * Passes the base value through unchanged, so null means no version is stored; callers use it
     * to tell that case apart from getVersion.
     */
    public Integer getOrSetVersion(String uri) {
        return super.getVersion(uri);
    }

    @Override
    public Integer getVersion(String uri) {
        Integer version = super.getVersion(uri);
        // A missing version reads as 0, for example for a URI that was never opened.
        return version != null ? version : 0;
    }
}
