/*
 * Parses a COBOL document, collects its errors and warnings, and publishes them to the client,
 * handling copybook requests, code page lookup and preprocessor output along the way. validate
 * runs its steps in a fixed order. It builds and registers a parse controller whose lexer supplies
 * a CopybookHandler when none is given, then settles the code page and sends SOSI positions. Next
 * it requests missing copybooks and stops if the version check taken at the start no longer holds;
 * otherwise it merges preprocessor statements and parses. The singleton keeps one
 * ParseMessageHandler per URI in pmhMap, and because getInstance and validate are synchronized,
 * validations on the instance run one at a time.
 */
package com.ibm.wazi.lsp.cobol.core.handlers;

import com.ibm.ftt.common.tracing.Trace;
import com.ibm.systemz.cobol.editor.core.parser.CobolLexerImpl;
import com.ibm.systemz.cobol.editor.core.parser.CobolParseController;
import com.ibm.systemz.cobol.editor.core.parser.CompilerOptions;
import com.ibm.systemz.common.editor.parse.BaseIncludeStatementHandler;
import com.ibm.systemz.common.editor.parse.SectionedLexer;
import com.ibm.systemz.common.editor.parse.SectionedLpgLexStream;
import com.ibm.wazi.lsp.cobol.core.CobolLanguageServer;
import com.ibm.wazi.lsp.cobol.core.CobolUtils;
import com.ibm.wazi.lsp.cobol.core.lsp.COBOLInitializationOptions;
import com.ibm.wazi.lsp.cobol.core.lsp.RequestDocumentCache;
import com.ibm.wazi.lsp.cobol.core.providers.DocumentRequestPreprocessorProvider;
import com.ibm.wazi.lsp.common.core.commands.SOSIPositionsUtils;
import com.ibm.wazi.lsp.common.core.feature.FutureTaskExecutor;
import com.ibm.wazi.lsp.common.core.handlers.PreprocessorDocumentUtils;
import com.ibm.wazi.lsp.common.core.lsp.PreprocessorInformation;
import com.ibm.wazi.lsp.common.core.lsp.PreprocessorInformationCache;
import com.ibm.wazi.lsp.common.protocol.DocumentEncodingCancelChecker;
import com.ibm.wazi.lsp.common.protocol.DocumentEncodingParams;
import com.ibm.wazi.lsp.common.protocol.DocumentEncodingResponse;
import com.ibm.wazi.lsp.common.protocol.IncludeCountParams;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentParams;
import com.ibm.wazi.lsp.common.protocol.SosiPositionParams;
import com.ibm.wazi.lsp.common.telemetry.ServerLanguage;
import com.ibm.wazi.lsp.common.telemetry.ServerMethod;
import com.ibm.wazi.lsp.common.telemetry.TelemetryEvent;
import com.ibm.wazi.lsp.common.telemetry.TelemetryMeasurement;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.lsp4j.TextDocumentItem;

/**
 * A class responsible for parsing files, generation diagnostic information (errors and warnings)
 * and publishing this information to the client
 */
public class Validator {
  /**
   * Created lazily by getInstance on first use and then shared by every caller.
   */
  protected static Validator theInstance = null;
  /**
   * Keyed by document URI: validate replaces the entry on every run, and getDiagnosticHandler
   * creates one on demand for URIs not yet validated.
   */
  private final Map<String, ParseMessageHandler> pmhMap = new HashMap<>();

  /**
   * Gets the singleton instance of this class
   *
   * @return the singleton instance
   */
  public static synchronized Validator getInstance() {
    if (theInstance == null) theInstance = new Validator();
    return theInstance;
  }

  /**
   * Determines whether a file is a copybook or not
   *
   * @param uri uri of a file in the client workspace
   * @param copybookFileExtensions list of file extensions to be used for copybooks
   * @return true or false based on file extension
   */
  public static boolean isCopybook(String uri, String[] copybookFileExtensions) {
    // Null or empty URIs are never copybooks.
    if (uri == null || uri.isEmpty()) return false;
    String cleanUri = uri.toLowerCase().trim();
    int uriLastIndex = cleanUri.lastIndexOf(".");
    List<String> list = Arrays.asList(copybookFileExtensions);
    return (uriLastIndex > 0 && list.contains(cleanUri.substring(uriLastIndex)));
  }

  /**
   * Entry point for validating a given Cobol file
   *
   * @param contents document text as a string
   * @param uri uri of a file in the client workspace
   * @param options initialization options relevant to server configurations
   * @param version version number (assigned by client as a document is edited) of a given document
   * @param isUserbuild whether the document is validated for a user build
   */
  public synchronized void validate(
      String contents,
      String uri,
      COBOLInitializationOptions options,
      Integer version,
      boolean isUserbuild) {
    // Built per validation so that its lexer captures this uri, options and isUserbuild for the
    // CopybookHandler it creates.
    CobolParseController cpc = createCobolParseController(uri, options, isUserbuild);

    // Add property group compiler options to CobolParseController
    handlePropertyGroupCompilerOptions(cpc, options);

    DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
    // The check is built from the version stored before this run and is tested after the copybook
    // requests, which can take time, so a newer edit can end this validation early.
    BooleanSupplier versionChangeMonitor = dh.sameVersion(uri, dh.getVersion(uri));
    dh.setCobolParseController(uri, cpc);

    // record the created parse message handler for the given document
    ParseMessageHandler pmh = new ParseMessageHandler(CobolLanguageServer.getClient(), uri);
    // A new handler replaces any earlier one for this URI, so diagnostics from a previous
    // validation are not mixed in.
    pmhMap.put(uri, pmh);
    // Copybooks are detected by extension and configured before initialize runs; when options is
    // null this step is skipped and the document is treated as a program.
    if (options != null && isCopybook(uri, options.getIncludeFileExtensions())) {
      cpc.setCopybook(true);
      cpc.setResolve(false);
    }
    cpc.initialize(uri, pmh);

    // Add code page to CobolParseController
    if (dh.getCodePage(uri) != null) cpc.setSourceCodepage(dh.getCodePage(uri), null);
    else {
      DocumentEncodingParams params = new DocumentEncodingParams(uri);
      DocumentEncodingCancelChecker code = new DocumentEncodingCancelChecker();
      DocumentEncodingResponse response =
          CobolLanguageServer.getInstance().requestDocumentCodepage(params, code);
      code.setResponse(response);
      // Only a non-empty encoding from the client is stored; the UTF-8 fallback is not stored, so
      // the next validation asks the client again.
      if (response != null && response.getEncoding() != null && !response.getEncoding().isEmpty()) {
        dh.setCodePage(uri, response.getEncoding());
        cpc.setSourceCodepage(dh.getCodePage(uri), null);
      } else {
        cpc.setSourceCodepage("UTF-8", null);
      }
    }

    // send SOSI positions of the document to the client
    getSosiPositions(uri, contents);
    IProgressMonitor monitor = new NullProgressMonitor();
    RequestDocumentCache rdc = RequestDocumentCache.getInstance();
    PreprocessorInformation preprocInfo =
        PreprocessorInformationCache.getInstance().getInformation(uri);

    // Copybooks are requested before parsing; the include-count telemetry is posted only when
    // version is 1.
    preprocessCopyStatements(contents, uri, version == 1, rdc);
    // stop when the document changed while the copybooks were requested
    if (!versionChangeMonitor.getAsBoolean()) {
      // Clearing the requested set before returning lets a later validation request the same
      // copybooks again.
      rdc.clearRequestedDocuments();
      return;
    }

    PreprocessorParseContext context =
        new PreprocessorParseContext(
            preprocInfo,
            cpc,
            contents,
            dh,
            version,
            monitor,
            uri,
            pmh);
    checkPreprocessorAndParse(context);

    // Diagnostics are published only after the parse has been handed to FutureTaskExecutor.
    pmh.publishDiagnostics(options);
    rdc.clearRequestedDocuments();
    // If this document is itself cached, for example as a copybook of another program, the cache
    // is refreshed with the new text.
    if (rdc.getDocument(uri) != null) {
      Trace.trace(
          this,
          "com.ibm.systemz.cobol.editor.core",
          2,
          "Updating cache of document: " + uri);
      rdc.updateDocument(uri, contents, options);
    }
  }

  /**
   * Both lexer overloads are overridden so that, whichever is used, a null include handler is
   * replaced by a CopybookHandler for this document.
   */
  private CobolParseController createCobolParseController(
      String uri, COBOLInitializationOptions options, boolean isUserbuild) {
    return new CobolParseController() {
      protected CobolLexerImpl createNewLexer() {
        return new CobolLexerImpl() {
          @Override
          public <T extends SectionedLexer> SectionedLpgLexStream getSectionedLpgLexStream(
              char[] inputChars,
              String filename,
              int tab,
              BaseIncludeStatementHandler<T, ?> handler) {
            BaseIncludeStatementHandler<T, ?> h = handler;
            if (h == null) {
              h = (BaseIncludeStatementHandler<T, ?>) new CopybookHandler(uri, options, isUserbuild);
            }
            return super.getSectionedLpgLexStream(inputChars, filename, tab, h);
          }

          @Override
          public <T extends SectionedLexer> SectionedLpgLexStream getSectionedLpgLexStream(
              String filename, int tab, BaseIncludeStatementHandler<T, ?> handler)
              throws IOException {
            BaseIncludeStatementHandler<T, ?> h = handler;
            if (h == null) {
              h = (BaseIncludeStatementHandler<T, ?>) new CopybookHandler(uri, options, isUserbuild);
            }
            return super.getSectionedLpgLexStream(filename, tab, h);
          }
        };
      }
    };
  }

  /**
   * Null options or blank compiler options leave the controller untouched; otherwise the options
   * are parsed and their normalized option string is passed on.
   */
  private void handlePropertyGroupCompilerOptions(
      CobolParseController cpc, COBOLInitializationOptions options) {
    String propertyGroupCompilerOptions = null;
    if (options != null) propertyGroupCompilerOptions = options.getCompilerOptions();
    if (propertyGroupCompilerOptions != null && !propertyGroupCompilerOptions.trim().isEmpty()) {
      CompilerOptions compilerOptions = new CompilerOptions(propertyGroupCompilerOptions);
      compilerOptions.parse();

      cpc.setPropertyGroupCompilerOptions(compilerOptions.getOptionString());
    }
  }

  private boolean preprocessCopyStatements(
      String text, String uri, boolean postTelemetry, RequestDocumentCache rdc) {
    // Comments are stripped first so that COPY statements inside them trigger no request, and the
    // text is then split on runs of whitespace into tokens.
    text = CobolUtils.stripComments(text);
    String[] tokens = text.split("\\s+");

    Deque<String> tokenDeque = new ArrayDeque<>();
    Collections.addAll(tokenDeque, tokens);

    List<RequestDocumentParams> requestList = new ArrayList<>();
    while (!tokenDeque.isEmpty()) {
      String token = tokenDeque.pop();
      // isCopyCommand checks the token together with the next one without consuming it; when it
      // matches, the next token is popped as the copybook name.
      if (!tokenDeque.isEmpty() && CobolUtils.isCopyCommand(token, tokenDeque.element())) {
        String copybook = CobolUtils.formatCopyBook(tokenDeque.pop());
        String library = "";

        if (!tokenDeque.isEmpty() && CobolUtils.isLibraryKeyword(tokenDeque.peek())) {
          tokenDeque.pop();
          // A library keyword at the very end of the text yields an empty library.
          library = tokenDeque.isEmpty() ? "" : CobolUtils.formatCopyBook(tokenDeque.pop());
        }

        // The reference is recorded even when the copybook is already cached.
        rdc.addReference(uri, copybook);
        // The duplicate key is the copybook and library names joined, so a copybook named ABC in
        // library LIB becomes ABCLIB, and the same name with no library is just ABC.
        if (rdc.getDocument(copybook) == null
            && !rdc.getRequestedDocuments().contains(copybook + library)) {
          rdc.getRequestedDocuments().add(copybook + library);
          requestList.add(new RequestDocumentParams(uri, copybook, library));
        }
      }
    }

    // The client is told how many copybooks to expect, and then all requests are submitted
    // together.
    if (!requestList.isEmpty()) {
      CobolLanguageServer.getClient().sendIncludeCount(new IncludeCountParams(uri, requestList.size()));
      if (postTelemetry) {
        CobolLanguageServer.getClient()
            .telemetryEvent(
                new TelemetryEvent(
                    ServerMethod.INCLUDES_COUNT,
                    ServerLanguage.COBOL,
                    new TelemetryMeasurement("number", requestList.size())));
      }
      RequestDocumentParams[] requests = requestList.toArray(new RequestDocumentParams[0]);
      rdc.submitParallelDocRequest(requests, uri);
    }
    return true;
  }

  private void checkPreprocessorAndParse(
      PreprocessorParseContext context) {
    setupPreprocessorStatements(context);
    parseWithPreprocessor(context);
  }

  private void setupPreprocessorStatements(
      PreprocessorParseContext context) {
    // Without preprocessor information there are no statements to set up.
    if (context.preprocInfo == null) return;

    // Dirty statements are recomputed only when a preprocessor output path is known, since that
    // path is used to load the output document.
    if (context.preprocInfo.isStatementsDirty()
        && context.preprocInfo.getOutputFilepath() != null
        && !context.preprocInfo.getOutputFilepath().isBlank()) {
      recomputeDirtyStatements(
          context);
    }

    // If statements are still missing but an output path exists, they are left as they are and a
    // trace is written; with neither, the cached information for the URI is removed.
    if (context.preprocInfo.getStatements() != null && !context.preprocInfo.getStatements().isEmpty()) {
      context.pmh.setPreprocessorStatements(context.preprocInfo.getStatements(), context.contents);
    } else if (context.preprocInfo.getOutputFilepath() != null
        && !context.preprocInfo.getOutputFilepath().isBlank()) {
      Trace.trace(
          this,
          "com.ibm.systemz.cobol.editor.core",
          2,
          "Preprocessor statements are missing for "
              + context.uri
              + " - skipping recomputation to avoid incorrect mappings. Re-run preprocessor to restore filtering.");
    } else {
      PreprocessorInformationCache.getInstance().removeInformation(context.uri, null);
    }
  }

  private void recomputeDirtyStatements(
      PreprocessorParseContext context) {
    // The preprocessor output is loaded from the stored output path with a NullProgressMonitor.
    TextDocumentItem outputDoc =
        new DocumentRequestPreprocessorProvider(
                new NullProgressMonitor(), false, context.uri, context.preprocInfo.getOutputFilepath())
            .getPreprocessorOutputDoc();

    PreprocessorDocumentUtils.recomputeDirtyStatements(
        context.preprocInfo,
        context.contents,
        context.uri,
        context.pmh,
        outputDoc,
        Validator.class,
        "com.ibm.systemz.cobol.editor.core");
  }

  private void parseWithPreprocessor(PreprocessorParseContext context) {
    // With preprocessor information, the controller is set to a full refresh and given the
    // replacement texts, and the statements are passed to parse when present.
    if (context.preprocInfo != null) {
      context.cpc.setRefreshFullParse(true);
      context.cpc.setPreparseMarkerReplaceMap(context.preprocInfo.getTexts());
      BooleanSupplier versionCheck = context.dh.sameVersion(context.uri, context.version);

      if (context.preprocInfo.getStatements() != null) {
        FutureTaskExecutor.supply(
            () ->
                context.cpc.parse(
                    context.contents, context.monitor, context.preprocInfo.getStatements()),
            context.monitor,
            versionCheck);
      } else {
        FutureTaskExecutor.supply(
            () -> context.cpc.parse(context.contents, context.monitor),
            context.monitor,
            versionCheck);
      }
    } else {
      // Every parse goes through FutureTaskExecutor with a version check built from the version
      // passed to validate.
      FutureTaskExecutor.supply(
          () -> context.cpc.parse(context.contents, context.monitor),
          context.monitor,
          context.dh.sameVersion(context.uri, context.version));
    }
  }

  /**
   * Get the diagnostic handler for the given parse controller
   *
   * @param uri uri of a file in a client's workspace
   * @return handler for errors and warnings on the given document
   */
  public ParseMessageHandler getDiagnosticHandler(String uri) {
    // Creates a handler on first access, so this never returns null even before validate has run
    // for the URI.
    pmhMap.computeIfAbsent(uri, key->new ParseMessageHandler(CobolLanguageServer.getClient(), uri));
    return pmhMap.get(uri);
  }

  /**
   * Called after the code page has been settled, so a freshly fetched code page is used; when the
   * UTF-8 fallback applied, no code page is stored and nothing is sent.
   */
  private void getSosiPositions(String uri, String contents) {
    String codePage = DocumentsHandler.getDocumentsHandler().getCodePage(uri);

    if (codePage != null && !codePage.isEmpty()) {
      List<Integer> sosiPositions = SOSIPositionsUtils.getSosiPositions(contents, codePage);

      if (!sosiPositions.isEmpty()) {
        SosiPositionParams params = new SosiPositionParams(uri, sosiPositions);
        CobolLanguageServer.getClient().sendSosiPositions(params);
      }
    }
  }
}
