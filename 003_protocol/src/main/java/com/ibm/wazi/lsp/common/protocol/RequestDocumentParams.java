package com.ibm.wazi.lsp.common.protocol;

import java.util.Arrays;
import java.util.Objects;

import org.eclipse.lsp4j.jsonrpc.validation.NonNull;

/**
 * Parameters of a document/request: parentUri and name are required; library, datasets and
 * extensions are optional.
 */
public class RequestDocumentParams {
    @NonNull
    private final String parentUri;
    @NonNull
    private final String name;
    private final String library;
    private final String[] datasets;
    private final String[] extensions;
    /**
     * Encoding of the parent document, set only by the six-argument constructor.
     */
    private String encoding;

    /**
     * @param parentUri server uri of a project
     * @param name name of the file/program to be loaded
     */
    public RequestDocumentParams(@NonNull String parentUri, @NonNull String name) {
        // Arrays passed to any constructor are stored as given, not copied, so later changes by
        // the caller show through.
        this.parentUri = parentUri;
        this.name = name;
        // Library stays null here, but the datasets-only constructors set it to "", and equals
        // treats the two as different.
        this.library = null;
        this.datasets = null;
        this.extensions = null;
    }

    /**
     * @param parentUri server uri of a project
     * @param name name of the file/program to be loaded
     * @param library library name to which the file belongs
     */
    public RequestDocumentParams(@NonNull String parentUri, @NonNull String name, String library) {
        this.parentUri = parentUri;
        this.name = name;
        this.library = library;
        this.datasets = null;
        this.extensions = null;
    }

    /**
     * @param parentUri server uri of a project
     * @param name name of the file/program to be loaded
     * @param datasets datasets to which to search
     */
    public RequestDocumentParams(@NonNull String parentUri, @NonNull String name, String[] datasets) {
        this.parentUri = parentUri;
        this.name = name;
        this.library = "";
        this.datasets = datasets;
        this.extensions = null;
    }

    /**
     * @param parentUri server uri of a project
     * @param name name of the file/program to be loaded
     * @param library library name to which the file belongs
     * @param extensions file extensions
     */
    public RequestDocumentParams(@NonNull String parentUri, @NonNull String name, String library, String[] extensions) {
        this.parentUri = parentUri;
        this.name = name;
        this.library = library;
        this.datasets = null;
        this.extensions = extensions;
    }

    /**
     * @param parentUri server uri of a project
     * @param name name of the file/program to be loaded
     * @param datasets datasets to which to search
     * @param extensions file extensions
     */
    public RequestDocumentParams(@NonNull String parentUri, @NonNull String name, String[] datasets,
            String[] extensions) {
        this.parentUri = parentUri;
        this.name = name;
        this.library = "";
        this.datasets = datasets;
        this.extensions = extensions;
    }

    /**
     * @param parentUri server uri of a project
     * @param name name of the file/program to be loaded
     * @param library library name to which the file belongs
     * @param datasets datasets to which to search
     * @param extensions file extensions
     */
    public RequestDocumentParams(@NonNull String parentUri, @NonNull String name, String library, String[] datasets,
            String[] extensions) {
        this.parentUri = parentUri;
        this.name = name;
        this.library = library;
        this.datasets = datasets;
        this.extensions = extensions;
    }

    /**
     * @param parentUri server uri of a project
     * @param name name of the file/program to be loaded
     * @param library library name to which the file belongs
     * @param datasets datasets to which to search
     * @param extensions file extensions
     * @param encoding encoding of the parent document
     */
    public RequestDocumentParams(@NonNull String parentUri, @NonNull String name, String library, String[] datasets,
            String[] extensions, String encoding) {
        this(parentUri, name, library, datasets, extensions);
        this.encoding = encoding;
    }

    @NonNull
    public String parentUri() {
        return this.parentUri;
    }

    @NonNull
    public String getName() {
        return this.name;
    }

    public String getLibrary() {
        return library;
    }

    /**
     * Returns the stored array itself; changing it alters equals and hashCode of a params object
     * already used as a key.
     */
    public String[] getDatasets() {
        return datasets;
    }

    public String[] getExtensions() {
        return extensions;
    }

    public String getEncoding() {
        return encoding;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Extensions are left out of the hash, which stays consistent with equals; params
        // differing only in extensions share a hash.
        result = prime * result + Arrays.hashCode(datasets);
        result = prime * result + Objects.hash(library, name, parentUri, encoding);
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
        final RequestDocumentParams other = (RequestDocumentParams) obj;
        // Arrays compare by content; a null array equals only null, not an empty array.
        if (Arrays.equals(datasets, other.datasets) && Arrays.equals(extensions, other.extensions)
                && Objects.equals(library, other.library) && Objects.equals(name, other.name)
                && Objects.equals(parentUri, other.parentUri) && Objects.equals(encoding, other.encoding))
            return true;
        return false;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("RequestDocumentParams [parentUri=");
        builder.append(parentUri);
        builder.append(", name=");
        builder.append(name);
        builder.append(", library=");
        builder.append(library);
        builder.append(", datasets=");
        builder.append(Arrays.toString(datasets));
        builder.append(", extensions=");
        builder.append(Arrays.toString(extensions));
        builder.append(", encoding=");
        builder.append(encoding);
        builder.append("]");
        return builder.toString();
    }

}
