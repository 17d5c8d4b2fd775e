/*
 * Collects document links for include statements, resolving each include through the DocumentCache
 * and saving errors or warnings with the DiagnosticPublisher along the way. visit wraps the tree
 * walk: it reads the link targets stored for the document before the walk, syncs the cache with
 * the new targets, then publishes the saved diagnostics and checks for cancellation.
 * getIncludeCount is meaningful only after visit, because count grows once for each include that
 * yields request parameters.
 */
package com.ibm.wazi.lsp.rexx.core.parser.visitor;

import com.ibm.wazi.lsp.common.link.GraphCycleException;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentParams;
import com.ibm.wazi.lsp.rexx.core.diagnostic.DiagnosticPublisher;
import com.ibm.wazi.lsp.rexx.core.i18n.Messages;
import com.ibm.wazi.lsp.rexx.core.parser.IncludeDocumentAdapter;
import com.ibm.wazi.lsp.rexx.core.parser.IncludeLocation;
import com.ibm.wazi.lsp.rexx.core.parser.NodeRangeUtility;
import com.ibm.wazi.lsp.rexx.core.sync.DocumentCache;
import com.ibm.wazi.lsp.rexx.grammar.RexxParser;
import com.ibm.wazi.lsp.rexx.grammar.RexxParserBaseVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.antlr.v4.runtime.tree.ParseTree;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DiagnosticSeverity;
import org.eclipse.lsp4j.DocumentLink;
import org.eclipse.lsp4j.DocumentLinkParams;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

/**
 * Visitor class to find all the "include" statements and create the
 * appropriate {@link DocumentLink}s.
 */
public class DocumentLinkVisitor extends RexxParserBaseVisitor<List<DocumentLink>> {
  /**
   * Its document URI is the parent for every include lookup and the key for cache links and
   * published diagnostics.
   */
  private final DocumentLinkParams params;
  /**
   * Passed to every cache lookup and checked once more after the walk.
   */
  private final CancelChecker code;
  private int count = 0;

  public DocumentLinkVisitor(DocumentLinkParams params, CancelChecker code) {
    this.params = params;
    this.code = code;
  }

  @Override
  public List<DocumentLink> visit(ParseTree tree) {
    DocumentCache cache = DocumentCache.getInstance();
    String uri = this.params.getTextDocument().getUri();
    // Captured before the walk so syncLinks can compare the old targets with the ones found now.
    Set<String> previousLinks = cache.getLinks(uri);
    List<DocumentLink> links = super.visit(tree);
    Set<String> currentLinks = links.stream().map(DocumentLink::getTarget).collect(Collectors.toSet());
    cache.syncLinks(uri, previousLinks, currentLinks);
    // Published only after the walk, so the diagnostics saved while visiting the include
    // statements go out together.
    DiagnosticPublisher.getInstance().publishDiagnostics(uri);
    // Runs after publishing, so a cancelled request still publishes its diagnostics but throws
    // instead of returning links.
    this.code.checkCanceled();
    return links;
  }

  @Override
  protected List<DocumentLink> defaultResult() {
    return Arrays.asList();
  }

  @Override
  protected List<DocumentLink> aggregateResult(List<DocumentLink> aggregate, List<DocumentLink> nextResult) {
    // Builds a new list each time, since defaultResult's fixed-size list cannot be appended to.
    return Stream.concat(aggregate.stream(), nextResult.stream()).collect(Collectors.toList());
  }

  @Override
  public List<DocumentLink> visitInclude_statement(RexxParser.Include_statementContext ctx) {
    List<DocumentLink> links = new ArrayList<>();
    IncludeLocation location = IncludeDocumentAdapter.createLocation(ctx);
    RequestDocumentParams params = DocumentLinkVisitor.getParams(ctx, location);
    
    DiagnosticPublisher publisher = DiagnosticPublisher.getInstance();
    DiagnosticSeverity error = DiagnosticSeverity.Error;

    if (params != null) {
      String parentUri = this.params.getTextDocument().getUri();
      try {
        // Counted before the lookup, so includes that are not found or raise a cycle still count.
        this.count++;
        // A null result is reported as a NOT_FOUND error on the include's range and adds no link.
        String includeUri = DocumentCache.getInstance().get(params, parentUri, this.code);
        if (includeUri != null) {
          links.add(new DocumentLink(location.getRange(), includeUri));
        } else {
          String notFound = new Messages().getString("IncludeDirective", "NOT_FOUND");
          publisher.saveDiagnostic(parentUri, getDiagnostic(location.getRange(), notFound, error));
        }  
      } catch (GraphCycleException e) {
        // A cycle reported by the cache becomes an error carrying the exception's localized
        // message, and no link is added.
        publisher.saveDiagnostic(parentUri, getDiagnostic(location.getRange(), e.getLocalizedMessage(), error));
      }
    }

    return links;
  }

  /**
   * Static helper function to get the request parameters for an include statement.
   * Saves diagnostics for a missing name and for names or libraries longer than 8 characters.
   */
  public static RequestDocumentParams getParams(RexxParser.Include_statementContext ctx, IncludeLocation location) {
    RequestDocumentParams params = null;
    // Diagnostics in this helper are keyed by the URI taken from the opening include token.
    String uri = NodeRangeUtility.extractURI(ctx.STMT_INCLUDE_OPEN().getSymbol());
    String name = location.getName();
    String library = location.getLibrary();
    // With name and library both present the request names both, with only a name the library is
    // left out, and without a name params stay null so no lookup follows.
    if (name != null && library != null) {
      params = new RequestDocumentParams(uri, name, library);
    } else if (name != null) {
      params = new RequestDocumentParams(uri, name);
    }

    DiagnosticPublisher publisher = DiagnosticPublisher.getInstance();
    DiagnosticSeverity error = DiagnosticSeverity.Error;
    DiagnosticSeverity warning = DiagnosticSeverity.Warning;
    Messages messages = new Messages();

    if (name == null) {
      String regexFailed = messages.getString("IncludeDirective", "INVALID_SYNTAX");
      Range range = NodeRangeUtility.getRange(ctx);
      publisher.saveDiagnostic(uri, getDiagnostic(range, regexFailed, error));
    }

    // Overlong names are only warned about; a 9-character name such as "LONGNAME1" still yields
    // params and is looked up.
    if (name != null && name.length() > 8) {
      String nameLength = messages.getString("IncludeDirective", "NAME_EXCEEDS_LENGTH");
      publisher.saveDiagnostic(uri, getDiagnostic(location.getNameRange(), nameLength, warning));
    }

    if (library != null && library.length() > 8) {
      String libraryLength = messages.getString("IncludeDirective", "LIBRARY_EXCEEDS_LENGTH");
      publisher.saveDiagnostic(uri, getDiagnostic(location.getLibraryRange(), libraryLength, warning));
    }

    return params;
  }

  private static Diagnostic getDiagnostic(Range range, String msg, DiagnosticSeverity severity) {
    return new Diagnostic(range, msg, severity, "REXX Language Server");
  }

  /**
   * Get the number of includes in this document. Use after visiting
   * the document.
   * 
   * @return the number of "includes" in this document
   */
  public int getIncludeCount() {
    return this.count;
  }
}
