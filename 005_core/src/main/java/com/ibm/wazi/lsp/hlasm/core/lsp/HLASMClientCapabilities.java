/*
 * Adds the client's text document sync options to the shared client capabilities, and makes
 * equality compare those options as well.
 */
package com.ibm.wazi.lsp.hlasm.core.lsp;

import com.ibm.wazi.lsp.common.core.lsp.ExtendedClientCapabilities;

import org.eclipse.lsp4j.TextDocumentSyncOptions;

public class HLASMClientCapabilities extends ExtendedClientCapabilities {
    private TextDocumentSyncOptions textDocumentSync;

    public void setTextDocumentSync(TextDocumentSyncOptions textDocumentSync) {
        if (textDocumentSync == null) {
            this.textDocumentSync = null;
            return;
        }
        this.textDocumentSync = textDocumentSync;
    }

    public TextDocumentSyncOptions getTextDocumentSync() {
        return this.textDocumentSync;
    }

    @Override
    public boolean equals(Object obj) {
        // Sync options are compared only after the inherited fields match; two null options count
        // as equal, while a null here against a non-null one is unequal.
        if (super.equals(obj)) {
            HLASMClientCapabilities obj2 = (HLASMClientCapabilities) obj;
            if (textDocumentSync == null && obj2.textDocumentSync == null) {
                return true;
            } else if (textDocumentSync != null) {
                // If obj2's options are null, this yields false under the equals contract for a
                // null argument.
                return textDocumentSync.equals(obj2.getTextDocumentSync());
            } else {
                return false;
            }
        }
        return false;
    }
}
