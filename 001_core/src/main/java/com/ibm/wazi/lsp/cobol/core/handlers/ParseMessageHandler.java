/*
 * Turns the parser messages collected by LPGParseMessageHandler into LSP diagnostics for COBOL.
 * Severity is chosen by exact message text. Publishing applies the client's switches for optional
 * warnings and tags unused-variable diagnostics. processDocumentLinks drops missing-copybook
 * diagnostics that a document link now covers, then republishes.
 */
package com.ibm.wazi.lsp.cobol.core.handlers;

import com.ibm.wazi.lsp.cobol.core.CobolLanguageServer;
import com.ibm.wazi.lsp.cobol.core.lsp.COBOLInitializationOptions;
import com.ibm.wazi.lsp.common.core.handlers.LPGParseMessageHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DiagnosticSeverity;
import org.eclipse.lsp4j.DiagnosticTag;
import org.eclipse.lsp4j.DocumentLink;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.services.LanguageClient;

public class ParseMessageHandler extends LPGParseMessageHandler {

  private static final String UNREACHABLE_CODE = "Unreachable code"; //$NON-NLS-1$
  private static final String UNUSED_VARIABLE = "Unused variable"; //$NON-NLS-1$

  private static final String UNABLE_TO_FIND_COPYBOOK = "Unable to find copybook"; //$NON-NLS-1$

  public ParseMessageHandler(LanguageClient client, String uri) {
    super(client, uri);
  }

  @Override
  public DiagnosticSeverity calculateSeverity(String message) {
    DiagnosticSeverity severity;
    if (message.equals(ParseMessageHandler.UNREACHABLE_CODE) ||
        message.equals(ParseMessageHandler.UNUSED_VARIABLE)) {
      severity = DiagnosticSeverity.Warning;
    } else {
      severity = DiagnosticSeverity.Error;
    }
    return severity;
  }

  /**
   * Publishes all diagnostic found by the Parser
   */
  public void publishDiagnostics(COBOLInitializationOptions options) {
    // With null options everything is published; only an explicit disable suppresses publishing or
    // filters a warning kind.
    if (options != null && !options.isPublishDiagnostics()) {
      return;
    }
    PublishDiagnosticsParams pdp = new PublishDiagnosticsParams();
    List<Diagnostic> diagList = new ArrayList<>();
    // Flattens every group into a new list, so the removeIf filters below leave the stored group
    // lists untouched.
    for (List<Diagnostic> groupLists : diags.values()) {
      diagList.addAll(groupLists);
    }
    if (options != null && !options.isEnableUnreachableCodeWarnings()) {
      diagList.removeIf(diag -> diag.getMessage().getLeft()
          .equals(ParseMessageHandler.UNREACHABLE_CODE));
    }
    if (options != null && !options.isEnableUnusedVariableWarnings()) {
      diagList.removeIf(diag -> diag.getMessage().getLeft()
          .equals(ParseMessageHandler.UNUSED_VARIABLE));
    }
    // Runs after filtering, so only the unused-variable diagnostics still being sent get the
    // Unnecessary tag; the tag is set on the shared diagnostic objects.
    diagList.stream()
        .filter(diag -> diag.getMessage().getLeft()
            .equals(ParseMessageHandler.UNUSED_VARIABLE))
        .forEach(diag -> diag.setTags(List.of(DiagnosticTag.Unnecessary)));
    pdp.setDiagnostics(diagList);
    pdp.setUri(uri);
    clientConnection.publishDiagnostics(pdp);
  }
  
  /**
   * Removes the missing-copybook diagnostics whose ranges are covered by a document link,
   * then republishes the diagnostics
   * @param links
   */
  public void processDocumentLinks(List<DocumentLink> links) {
    // Matches are collected first and removed after the scan, so no group list is modified while
    // it is being iterated. A diagnostic is dropped only when a link has exactly the same range
    // and the message starts with the copybook prefix, for example "Unable to find copybook X" at
    // a linked range.
    for (List<Diagnostic> groupLists : diags.values()) {
      List<Diagnostic> removeList = new ArrayList<>();
      for (DocumentLink link : links) {
        for (Diagnostic diag : groupLists){
          if ((link.getRange().equals(diag.getRange()))
              && diag.getMessage().getLeft().startsWith(UNABLE_TO_FIND_COPYBOOK)) {
            removeList.add(diag);
          }
        }
      }
      for (Diagnostic diag : removeList) {
        groupLists.remove(diag);
      }
    }
    // Republishes with the server's current initialization options, so the same warning filters
    // apply.
    publishDiagnostics(CobolLanguageServer.getInstance().getInitOptions());
  }

  @Override
  public String getLanguage() {
    return "cobol"; //$NON-NLS-1$
  }
}
