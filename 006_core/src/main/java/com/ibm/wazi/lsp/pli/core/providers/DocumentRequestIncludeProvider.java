/*
 * Supplies the text of a PL/I include directive by asking the language client for the document
 * instead of reading a file. Construction reads the directive, then reuses the document held in
 * the shared RequestDocumentCache. Otherwise it sends a client request under a lock shared by all
 * instances and caches any document returned. The program URI for the current thread, set through
 * setCurrentProgramUri, is the parent of each request and the listener registered for cache
 * updates of the include.
 */
package com.ibm.wazi.lsp.pli.core.providers;

import com.ibm.ftt.common.tracing.Trace;
import com.ibm.systemz.pl1.editor.core.include.handler.AbstractIncludeFileProvider;
import com.ibm.systemz.pl1.editor.core.include.parser.Ast.IIncludeDirective;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentCancelChecker;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentParams;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentResponse;
import com.ibm.wazi.lsp.pli.core.PLILanguageServer;
import com.ibm.wazi.lsp.pli.core.PLILanguageServerPlugin;
import com.ibm.wazi.lsp.pli.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.pli.core.lsp.PL1InitializationOptions;
import com.ibm.wazi.lsp.pli.core.lsp.RequestDocumentCache;
import com.ibm.wazi.lsp.pli.core.utils.EncodingUtils;

import java.util.Arrays;
import java.util.List;

import lpg.runtime.Monitor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.TextDocumentItem;

public class DocumentRequestIncludeProvider extends AbstractIncludeFileProvider {
    /**
     * Stays null when nothing is found; getInputChars then returns an empty array and
     * getIncludeFilePath returns null.
     */
    protected TextDocumentItem includeDoc;

    // Holds the URI of the program being analyzed on the current thread; it is
    // used as the parent URI of the include document requests.
    private static final ThreadLocal<String> currentProgramUri = new ThreadLocal<>();

    /**
     * Static, so one value is shared by every provider on every thread; while it is null, requests
     * carry no include extensions.
     */
    private static PL1InitializationOptions pl1InitializationOptions = null;

    /**
     * Shared by all instances, so client requests made by this class run one at a time.
     */
    private static final Object requestLock = new Object();

    public DocumentRequestIncludeProvider(IIncludeDirective stmt, IProject prj, IFile file, int copybookNum,
            Monitor m) {
        super(stmt, prj, file, copybookNum, m);
        initialize();
    }

    /**
     * Only the include name is upper-cased, so a name "abc" matches only a list entry "ABC"; a
     * null name throws.
     */
    public static boolean isDefaultIncludeFile(String includeFileName, String[] defaultIncludeFiles) {
        List<String> list = Arrays.asList(defaultIncludeFiles);
        return list.contains(includeFileName.toUpperCase());
    }

    @Override
    protected void initialize() {
        // Cleared so that it reflects only this directive; when there is no directive it stays
        // null, and getIncludeFileName re-runs initialize on every call.
        includeFileName = null;
        if (includeStatement == null) {
            return;
        }

        includeStatement.accept(new IncludeDirectiveVisitor(this));
        // a SYSLIB library (in any case) is treated as the default library
        library = library.equalsIgnoreCase("SYSLIB") ? "" : library;

        // Cancellation is checked before any cache lookup or request, so a cancelled parse leaves
        // includeDoc null.
        if (monitor != null && monitor.isCancelled()) {
            PLILanguageServerPlugin.logInfo("Request document request cancelled");
            return;
        }

        resolveFromCacheOrFetch();

        // The program is registered as a listener only when both URIs are known, so later cache
        // updates of the include reach it.
        String programUri = getCurrentProgramUri();
        if (programUri != null && includeDoc != null) {
            RequestDocumentCache.getInstance().listenForUpdates(programUri, includeDoc.getUri());
        }
    }

    /**
     * Resolves the include document from the cache or fetches it from the client,
     * populating {@link #includeDoc} either way.
     */
    private void resolveFromCacheOrFetch() {
        // Looked up even when useCache is false; in that case the hit is ignored and the request
        // path is taken.
        TextDocumentItem cachedDoc = RequestDocumentCache.getInstance().getDocument(includeFileName, library);
        if (useCache && cachedDoc != null) {
            Trace.trace(this, "com.ibm.systemz.pl1.editor.core", 2,
                    "Retrieved copybook from cache: "
                            + (library == null ? includeFileName : includeFileName + " in " + library));
            includeDoc = cachedDoc;
            return;
        }
        initInputChars();
    }

    protected void initInputChars() {
        String programUri = getCurrentProgramUri();
        // No request is made without a name, for a default include name, or when the program is
        // not open.
        if (includeFileName == null
                || isDefaultIncludeFile(includeFileName, PL1InitializationOptions.getDefaultIncludeFiles())
                || !DocumentsHandler.getDocumentsHandler().exists(programUri)) {
            return;
        }

        RequestDocumentResponse rdr = null;
        DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
        // Captured before waiting on the lock so that the check inside it can drop a request made
        // for an outdated edit.
        Integer currentVersion = dh.getVersion(programUri);

        RequestDocumentCache rdc = RequestDocumentCache.getInstance();

        // The reference is recorded before the duplicate check, so the program is linked to the
        // include even when another provider already requested it. The key is name plus library,
        // for example "A" and "LIB" give "ALIB".
        rdc.addReference(programUri, includeFileName + library);

        if (rdc.getRequestedDocuments().contains(includeFileName + library))
            return;

        synchronized (requestLock) {
            if (!currentVersion.equals(dh.getVersion(programUri))) {
                // The version was updated so we will not process this request.
                return;
            }
            // double check again:
            TextDocumentItem cachedDoc = rdc.getDocument(includeFileName, library);
            // Another thread may have cached the document while this one waited for the lock.
            if (cachedDoc != null) {
                includeDoc = cachedDoc;
                return;
            }
            
            // The include is requested with the encoding of the program that includes it.
            String encoding = getParentDocumentEncoding(programUri);

            RequestDocumentCancelChecker code = new RequestDocumentCancelChecker();

            // When options are set, the request is limited to the configured include extensions.
            if (pl1InitializationOptions != null)
                rdr = PLILanguageServer.getInstance().requestDocument(
                        new RequestDocumentParams(programUri, includeFileName, library,
                                null, pl1InitializationOptions.getIncludeFileExtensions(), encoding),
                        code);
            else
                rdr = PLILanguageServer.getInstance()
                        .requestDocument(new RequestDocumentParams(programUri, includeFileName, library,
                                null, null, encoding), code);
            code.setResponse(rdr);

            // Only a response that holds a document is kept and cached; otherwise includeDoc stays
            // null.
            if (rdr != null && rdr.getTextDocument() != null) {
                includeDoc = rdr.getTextDocument();
                rdc.setDocument(includeFileName, library, includeDoc);
            }
        }
    }

    @Override
    public char[] getInputChars() {
        if (includeDoc != null && includeDoc.getText() != null) {
            return includeDoc.getText().toCharArray();
        }
        return new char[0];
    }

    @Override
    public String getIncludeFileName() {
        // Lazy re-initialization, which can send another client request.
        if (includeFileName == null)
            initialize();
        return includeFileName;
    }

    @Override
    protected void findCopybook() {
        // include files are obtained through document requests
    }

    @Override
    public String getIncludeFilePath() {
        if (includeDoc != null) {
            return includeDoc.getUri();
        }
        return null;
    }

    @Override
    public String getLibrary() {
        return library;
    }

    public void setLibrary(String library) {
        this.library = library;
    }

    public void setIncludeFileName(String includeFileName) {
        this.includeFileName = includeFileName;
    }

    public static String getCurrentProgramUri() {
        return currentProgramUri.get();
    }

    public static void setCurrentProgramUri(String uri) {
        if (uri == null) {
            // Removing the value stops a reused thread from carrying an earlier program's URI.
            currentProgramUri.remove();
        } else {
            currentProgramUri.set(uri);
        }
    }

    public static PL1InitializationOptions getPL1InitializationOptions() {
        return pl1InitializationOptions;
    }

    public static void setPL1InitializationOptions(PL1InitializationOptions options) {
        DocumentRequestIncludeProvider.pl1InitializationOptions = options;
    }

    private String getParentDocumentEncoding(String documentUri) {
        return EncodingUtils.getDocumentEncoding(documentUri);
    }
}
