/*
 * Immutable value object holding a project's server uri, an output file path and an extension,
 * with equality over all three fields and a text form for logging.
 */
package com.ibm.wazi.lsp.common.protocol;

import java.util.Objects;

import org.eclipse.lsp4j.jsonrpc.validation.NonNull;

public class SetPreprocessorInformationParams {
    @NonNull
    private final String parentUri;
    @NonNull
    private final String outputFilepath;
    @NonNull
    private final String extension;


    /**
     * No null checks are made here; the NonNull marks are annotations only.
     */
    public SetPreprocessorInformationParams(@NonNull String parentUri, @NonNull String outputFilepath, @NonNull String extension) {
        this.parentUri = parentUri;
        this.outputFilepath = outputFilepath;
        this.extension = extension;
    }

    @NonNull
    public String getParentUri() {
        return parentUri;
    }

    @NonNull
    public String getOutputFilepath() {
        return outputFilepath;
    }

    @NonNull
    public String getExtension() {
        return extension;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only extension and parentUri are hashed, so two objects that differ just in
        // outputFilepath share a hash but are unequal; equal objects still hash alike because
        // equals compares these fields too.
        result = prime * result + Objects.hash(extension, parentUri);
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final SetPreprocessorInformationParams other = (SetPreprocessorInformationParams) obj;
        // Objects.equals treats two null fields as equal and never throws on null.
        if (Objects.equals(extension, other.extension) && Objects.equals(outputFilepath, other.outputFilepath)
                && Objects.equals(parentUri, other.parentUri))
            return true;
        return false;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("RequestDocumentParams [parentUri=");
        builder.append(parentUri);
        builder.append(", outputFilepath=");
        builder.append(outputFilepath);
        builder.append(", extension=");
        builder.append(extension);
        builder.append(", library=");
        return builder.toString();
    }

}
