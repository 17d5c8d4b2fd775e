/*
 * Extends the LSP4J client capabilities with two optional sections, document requests and
 * preprocessor, set through the five-argument constructor or setters, and folds both into equality
 * and hashing alongside the base fields.
 */
package com.ibm.wazi.lsp.common.core.lsp;

import java.util.Objects;

import org.eclipse.lsp4j.ClientCapabilities;
import org.eclipse.lsp4j.TextDocumentClientCapabilities;
import org.eclipse.lsp4j.WorkspaceClientCapabilities;

public class ExtendedClientCapabilities extends ClientCapabilities {
    private DocumentRequestClientCapabilities documentRequest;
    private PreprocessorClientCapabilities preprocessor;

    public ExtendedClientCapabilities() {
        super();
    }

    public ExtendedClientCapabilities(
        WorkspaceClientCapabilities workspace,
        TextDocumentClientCapabilities textDocument,
        DocumentRequestClientCapabilities documentRequest,
        PreprocessorClientCapabilities preprocessor,
        Object experimental
    ) {
        super(workspace, textDocument, experimental);
        this.documentRequest = documentRequest;
        this.preprocessor = preprocessor;
    }

    public DocumentRequestClientCapabilities getDocumentRequest() {
        return documentRequest;
    }

    public void setDocumentRequest(DocumentRequestClientCapabilities documentRequest) {
        this.documentRequest = documentRequest;
    }

    public PreprocessorClientCapabilities getPreprocessor() {
        return preprocessor;
    }

    public void setPreprocessor(PreprocessorClientCapabilities preprocessor) {
        this.preprocessor = preprocessor;
    }

    @Override
    public boolean equals (Object o) {
        // Equal only if the base fields match and both documentRequest and preprocessor match the
        // other's, where null matches only null.
        if (super.equals(o)) {
            ExtendedClientCapabilities obj = (ExtendedClientCapabilities) o;
            // This shortcut gives the same answer as the checks below would, since Objects.equals
            // treats two nulls as equal.
            if (this.documentRequest == null && obj.documentRequest == null
                && this.preprocessor == null && obj.preprocessor == null)
                    return true;

            // Neither section class shown here overrides equals, so these comparisons are by
            // identity: two separate section objects holding the same flag compare unequal.
            boolean ret = Objects.equals(this.documentRequest, obj.getDocumentRequest());

            if (ret) {
                ret = Objects.equals(this.preprocessor, obj.getPreprocessor());
            }

            return ret;
        }

        return false;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The += makes result 32 times the base hash plus the documentRequest hash; for example,
        // base 1 and section hash 5 give 1 + 31 + 5 = 37, which the preprocessor step then
        // multiplies by 31.
        result += 31 * result + ((this.documentRequest == null) ? 0 : this.documentRequest.hashCode());
        result = 31 * result + ((this.preprocessor == null) ? 0 : this.preprocessor.hashCode());
        return result;
    }
}
