/*
 * Validates one PL/I document and publishes its diagnostics. validate builds a parse controller
 * with the compiler options, an include handler and the codepage. It then scans the text for
 * include statements and asks the client, through the shared RequestDocumentCache, for any members
 * not already cached or requested. Finally it parses, using preprocessor statements when there are
 * any, and publishes diagnostics through a ParseMessageHandler kept per uri. The cache's
 * requested-name set is cleared at the end of every validation, including the early return taken
 * when the document version changed during the include scan.
 */
package com.ibm.wazi.lsp.pli.core.handlers;

import com.ibm.ftt.common.tracing.Trace;
import com.ibm.systemz.common.editor.parse.BaseIncludeStatementHandler;
import com.ibm.systemz.common.editor.parse.SectionedLexer;
import com.ibm.systemz.common.editor.parse.SectionedLpgLexStream;
import com.ibm.systemz.pl1.editor.core.parser.CompilerOptionsParser;
import com.ibm.systemz.pl1.editor.core.parser.Pl1LexerImpl;
import com.ibm.systemz.pl1.editor.core.parser.Pl1ParseController;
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
import com.ibm.wazi.lsp.pli.core.PLILanguageServer;
import com.ibm.wazi.lsp.pli.core.lsp.PL1InitializationOptions;
import com.ibm.wazi.lsp.pli.core.lsp.RequestDocumentCache;
import com.ibm.wazi.lsp.pli.core.providers.DocumentRequestPreprocessorProvider;
import com.ibm.wazi.lsp.pli.core.utils.EncodingUtils;
import com.ibm.wazi.lsp.pli.core.utils.PliUtils;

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

public class Validator
{
  /**
   * Created on the first call to getInstance and returned by every later call.
   */
  protected static Validator theInstance = null;

  /**
   * Raw option text; createPl1ParseController normalises it to start with a comma before giving it
   * to each new controller.
   */
  private String pl1CompilerOptions;

  /**
   * Only its right margin is read, in validate.
   */
  private CompilerOptionsParser pl1CompilerOptionParser;

  // One message handler per uri
  private final Map<String, ParseMessageHandler> pmhMap = Collections.synchronizedMap(new HashMap<>());

  protected Validator()
  {
    super();
  }

  public static Validator getInstance()
  {
    if (theInstance==null)
    {
      theInstance = new Validator();
    }
    return theInstance;
  }

  public static boolean isIncludeFile(String uri, String[] includeFileExtensions)
  {
    if (uri != null && !uri.isEmpty())
    {
      String cleanUri = uri.toLowerCase().trim();
      int uriLastIndex = cleanUri.lastIndexOf(".");
      List<String> list = Arrays.asList(includeFileExtensions);

      if (uriLastIndex > 0 && list.contains(cleanUri.substring(uriLastIndex)))
        return true;
    }
    return false;
  }

  /**
   * Synchronized, so validations on this instance run one at a time. The steps run in this order:
   * codepage, SOSI positions, include requests, version check, then parse and publish.
   */
  public synchronized void validate(String contents, String uri, PL1InitializationOptions options, Integer version)
  {
    Pl1ParseController ppc = createPl1ParseController(uri, options);

    DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
    // Built from the version stored at entry; it is checked after the include scan, and if it
    // reports false nothing is parsed or published.
    BooleanSupplier versionChangeMonitor = dh.sameVersion(uri, dh.getVersion(uri));

    ParseMessageHandler pmh = new ParseMessageHandler(PLILanguageServer.getClient(), uri);
    // Replaces any earlier handler for this uri, so getDiagnosticHandler returns the one from the
    // latest validation.
    pmhMap.put(uri, pmh);

    if (options != null )
    {
      // A document with an include extension is parsed as an include file with resolution turned
      // off.
      if(isIncludeFile(uri, options.getIncludeFileExtensions()))
      {
        ppc.setIncludeFile(true);
        ppc.setResolve(false);
      }
    }

    // The controller gets one more than the parsed right margin; a right margin of 72 becomes
    // setMarginR(73).
    if (pl1CompilerOptionParser!=null && pl1CompilerOptionParser.getMarginsRight()>0)
    {
      ppc.setMarginR(pl1CompilerOptionParser.getMarginsRight()+1);
    }


    ppc.initialize(uri, pmh);
    // A codepage already known for the uri is reused. Otherwise the client is asked once, and a
    // non-empty answer is stored so that later validations skip the request. With no answer, no
    // source codepage is set on the controller.
    if (dh.getCodePage(uri)!=null)
    {
      ppc.setSourceCodepage(dh.getCodePage(uri), null);
    }
    else
    {
      DocumentEncodingParams params = new DocumentEncodingParams(uri);
      DocumentEncodingCancelChecker code = new DocumentEncodingCancelChecker();
      DocumentEncodingResponse response = PLILanguageServer.getInstance().requestDocumentCodepage(params, code);
      code.setResponse(response);
      if (response != null && response.getEncoding() != null && !response.getEncoding().isEmpty())
      {
        dh.setCodePage(uri, response.getEncoding());
        ppc.setSourceCodepage(dh.getCodePage(uri), null);
      }
    }

    // Must follow the codepage step, because the SOSI scan reads the codepage that was just
    // stored.
    getSosiPositions(uri, contents);

    IProgressMonitor monitor = new NullProgressMonitor();

    RequestDocumentCache rdc = RequestDocumentCache.getInstance();
    // Preprocessing and Parse
    //PLIUtils is used here to retrieve/split includes and add them syncronously to the reference list
    preprocessIncludeStatements(contents, uri, version != null && version == 1, rdc);

    // May be null, and both setupPreprocessorStatements and parseWithPreprocessor accept that.
    PreprocessorInformation preprocInfo = PreprocessorInformationCache.getInstance().getInformation(uri);

    // The requested set is still cleared on this path, so a later validation can request members
    // again.
    if(!versionChangeMonitor.getAsBoolean()) {
        rdc.clearRequestedDocuments();
        return;
    }

    checkPreprocessorAndParse(preprocInfo, ppc, contents, dh, version, monitor, uri, pmh);
    // Stored only after parse has been handed to FutureTaskExecutor.
    dh.setPl1ParseController(uri, ppc);

    // Diagnostics computation
    pmh.publishDiagnostics(options);

    // Requested names only prevent duplicate requests within one validation; clearing them lets
    // the next validation request members that are still not cached.
    rdc.clearRequestedDocuments();
    // If this document is itself cached as an include member, its cached text is refreshed with
    // the edited contents.
    if(rdc.getDocument(uri) != null)
    {
      Trace.trace(this, "com.ibm.systemz.pl1.editor.core", 2, "Updating cache of document: " + uri);
      rdc.updateDocument(uri, contents, options);
    }
  }

  public String getPl1CompilerOptions()
  {
    return pl1CompilerOptions;
  }

  public void setPl1CompilerOptions(String pl1CompilerOptions)
  {
    this.pl1CompilerOptions = pl1CompilerOptions;
  }

  /**
   * Prefixes a comma unless the options are null, empty or already begin with one; "X" becomes
   * ",X" and ",X" is left as it is.
   */
  private Pl1ParseController createPl1ParseController(String uri, PL1InitializationOptions options) {
    
    String compilerOptions = this.getPl1CompilerOptions();
    String normalizedCompilerOptions;
    if( compilerOptions == null || compilerOptions.isEmpty() 
            || compilerOptions.charAt(0) == ',' ) {
        normalizedCompilerOptions = compilerOptions;
    }
    else {
        normalizedCompilerOptions = ",".concat(compilerOptions);
        
    } 

    // The lexer override gives any stream request that arrives without an include handler a new
    // IncludeHandler bound to this uri and these options. An explicitly supplied handler is passed
    // through unchanged.
    Pl1ParseController ppc = new Pl1ParseController() {
      @Override
      protected Pl1LexerImpl createNewLexer() {
        return new Pl1LexerImpl() {
          @SuppressWarnings("unchecked")
          @Override
          public <T extends SectionedLexer> SectionedLpgLexStream getSectionedLpgLexStream(char[] inputChars, String filename, int tab, BaseIncludeStatementHandler<T,?> object) {
            if(object == null) {
              return super.getSectionedLpgLexStream(inputChars, filename, tab, (BaseIncludeStatementHandler<T,?>)new IncludeHandler(uri, options));
            } else {
              return super.getSectionedLpgLexStream(inputChars, filename, tab, object);
            }
          }

          @SuppressWarnings("unchecked")
          @Override
          public <T extends SectionedLexer> SectionedLpgLexStream getSectionedLpgLexStream(String filename, int tab, BaseIncludeStatementHandler<T,?> object) throws IOException {
            if(object == null) {
              return super.getSectionedLpgLexStream(filename, tab, (BaseIncludeStatementHandler<T,?>)new IncludeHandler(uri, options));
            } else {
              return super.getSectionedLpgLexStream(filename, tab, object);
            }
          }
        };
      }
    };
    ppc.setPropertyGroupCompilerOptions(normalizedCompilerOptions);

    return ppc;
  }

  /**
   * Walks the tokens; each include command that has tokens after it contributes its operands, and
   * all new requests go out as one batch. The result is always true.
   */
  private boolean preprocessIncludeStatements(String text, String uri, boolean postTelemetry, RequestDocumentCache rdc)
  {
    String [] tokens = PliUtils.tokenize(text);
    Deque<String> tokenDeque = new ArrayDeque<>();
    Collections.addAll(tokenDeque, tokens);
    final List<RequestDocumentParams> requestList = new ArrayList<>();

    while(!tokenDeque.isEmpty())
    {
      String token = tokenDeque.pop();
      if(PliUtils.isIncludeCommand(token))
      {
        if(!tokenDeque.isEmpty())
        {
          List<String> includes = collectIncludeTokens(tokenDeque);
          addIncludesToRequestList(requestList, includes, rdc, uri);
        }
      }
    }

    if(!requestList.isEmpty())
    {
      submitIncludeRequests(requestList, uri, postTelemetry, rdc);
    }
    return true;
  }

  /**
   * Takes tokens until it reaches one containing ';', another include command, a sequence number
   * or a line-end marker. One line-end marker is then dropped, and a following ';' token is
   * appended. For example, "A," "B;" gives ["A,", "B;"]. A stopping sequence number stays in the
   * deque for the caller's loop.
   */
  private static List<String> collectIncludeTokens(Deque<String> tokenDeque) {
    List<String> includes = new ArrayList<>();

    while(!tokenDeque.isEmpty() && !tokenDeque.peek().contains(";") && !PliUtils.isIncludeCommand(tokenDeque.peek()) && !PliUtils.isSequenceNumber(tokenDeque.peek()) && !PliUtils.isLineEndMarker(tokenDeque.peek()))
    {
      includes.add(tokenDeque.pop());
    }
    if(!tokenDeque.isEmpty() && PliUtils.isLineEndMarker(tokenDeque.peek()))
    {
      tokenDeque.pop();
    }
    if(!tokenDeque.isEmpty() && tokenDeque.peek().contains(";"))
    {
      includes.add(tokenDeque.pop());
    }
    return includes;
  }

  /**
   * The include count always goes to the client; telemetry is sent only when postTelemetry is set,
   * and the requests are then submitted to the cache in parallel.
   */
  private static void submitIncludeRequests(List<RequestDocumentParams> requestList, String uri, boolean postTelemetry, RequestDocumentCache rdc) {
    if(postTelemetry)
    {
      PLILanguageServer.getClient().telemetryEvent( //Provides Includes Count information to telemetry
        new TelemetryEvent(ServerMethod.INCLUDES_COUNT,
        ServerLanguage.PL1,
        new TelemetryMeasurement("number", requestList.size()))
      );
    }

    PLILanguageServer.getClient().sendIncludeCount(new IncludeCountParams(uri, requestList.size()));

    RequestDocumentParams[] requests = requestList.toArray(new RequestDocumentParams[0]);
    rdc.submitParallelDocRequest(requests, uri);
  }

  /**
   * Every name is recorded as a reference of uri, but a request is added only if the member is
   * neither cached nor already requested. The requested set is keyed by name plus library. All
   * requests use the including document's encoding, looked up once.
   */
  private void addIncludesToRequestList(List<RequestDocumentParams> requestList,
                                        List<String> includes,
                                        RequestDocumentCache rdc,
                                        String uri) {
    includes = PliUtils.stripWhitespace(includes);
    includes = PliUtils.splitIncludes(includes);
    String encoding = getDocumentEncoding(uri);

    for(String include : includes)
    {
      if (!include.equals(",") && !include.equals(";")) // skip delimiters
      {
        // The library is taken before formatIncludeName rewrites the entry.
        String library = PliUtils.extractLibrary(include);
        include = PliUtils.formatIncludeName(include);

        // A name still holding a comma after formatting is handed to addMultipleLibraryRequests.
        if (include.contains(","))
        {
          PliUtils.addMultipleLibraryRequests(requestList, rdc, include, library, uri, encoding);
        }
        else
        {
          // Add the single library reference
          rdc.addReference(uri, include+library);

          if (rdc.getDocument(include, library) == null // if the document is already in the cache, do nothing
                  && !rdc.getRequestedDocuments().contains(include+library)) // if the document has already been requested, skip
          {
            // Submit a request if the document is neither in the cache nor requested in a previous pass of preprocessIncludeStatements
            rdc.getRequestedDocuments().add(include+library);
            requestList.add(new RequestDocumentParams(uri, include, library, null, null, encoding));
          }
        }
      }
    }
  }

  /**
   * Statements must reach the message handler before the parse runs.
   */
  private void checkPreprocessorAndParse(PreprocessorInformation preprocInfo, Pl1ParseController cpc, String contents,
          DocumentsHandler dh, Integer version, IProgressMonitor monitor, String uri, ParseMessageHandler pmh) {

    setupPreprocessorStatements(preprocInfo, contents, uri, pmh);

    parseWithPreprocessor(preprocInfo, cpc, contents, dh, version, monitor, uri);
  }

  private void setupPreprocessorStatements(PreprocessorInformation preprocInfo, String contents, String uri, ParseMessageHandler pmh) {
    if (preprocInfo == null) return;

    // Statements are recomputed only when they are marked dirty and a non-blank output path exists
    // to read them from.
    if (preprocInfo.isStatementsDirty() &&
        preprocInfo.getOutputFilepath() != null &&
        !preprocInfo.getOutputFilepath().isBlank()) {

      recomputeDirtyStatements(preprocInfo, contents, uri, pmh);
    }

    if (preprocInfo.getStatements() != null &&
        !preprocInfo.getStatements().isEmpty()) {

      pmh.setPreprocessorStatements(preprocInfo.getStatements(), contents);
    }
  }

  /**
   * With preprocessor information, the parse is forced to be full and uses the texts as its marker
   * replacement map; statements are passed only when present. The version check here uses the
   * version argument rather than the one stored at validate's entry.
   */
  private void parseWithPreprocessor(PreprocessorInformation preprocInfo, Pl1ParseController cpc,
          String contents, DocumentsHandler dh, Integer version, IProgressMonitor monitor, String uri) {

    if (preprocInfo != null) {
      cpc.setRefreshFullParse(true);
      cpc.setPreparseMarkerReplaceMap(preprocInfo.getTexts());

      if (preprocInfo.getStatements() != null) {
        FutureTaskExecutor.supply(() -> cpc.parse(contents, monitor, preprocInfo.getStatements()), monitor, dh.sameVersion(uri, version));
      } else {
        FutureTaskExecutor.supply(() -> cpc.parse(contents, monitor), monitor, dh.sameVersion(uri, version));
      }
    } else {
      FutureTaskExecutor.supply(() -> cpc.parse(contents, monitor), monitor, dh.sameVersion(uri, version));
    }
  }

  /**
   * Loads the preprocessor output document, then delegates the recomputation to the shared
   * utility.
   */
  private void recomputeDirtyStatements(PreprocessorInformation preprocInfo, String contents, String uri, ParseMessageHandler pmh){

      TextDocumentItem outputDoc = new DocumentRequestPreprocessorProvider(new NullProgressMonitor(), false, uri, preprocInfo.getOutputFilepath()).getPreprocessorOutputDoc();
      PreprocessorDocumentUtils.recomputeDirtyStatements(preprocInfo, contents, uri, pmh, outputDoc, Validator.class, "com.ibm.systemz.pl1.editor.core");

  }
  
  /**
   * Callers that arrive before any validation get a new handler instead of null.
   */
  public ParseMessageHandler getDiagnosticHandler(String uri)
  {
    pmhMap.computeIfAbsent(uri, s -> new ParseMessageHandler(PLILanguageServer.getClient(), uri));
    return pmhMap.get(uri);
  }

  /**
   * Sends positions only when a non-empty codepage is known and the scan finds at least one
   * position.
   */
  private void getSosiPositions(String uri, String contents)
  {
    String codePage = DocumentsHandler.getDocumentsHandler().getCodePage(uri);
    if(codePage != null && !codePage.isEmpty())
    {
      List<Integer> sosiPositions = SOSIPositionsUtils.getSosiPositions(contents, codePage);
      if(!sosiPositions.isEmpty())
      {
        SosiPositionParams params = new SosiPositionParams(uri, sosiPositions);
        PLILanguageServer.getClient().sendSosiPositions(params);
      }
    }
  }

  private String getDocumentEncoding(String documentUri) {
    return EncodingUtils.getDocumentEncoding(documentUri);
  }

}
