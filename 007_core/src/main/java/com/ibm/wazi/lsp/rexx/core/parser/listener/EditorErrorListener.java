/*
 * Turns each syntax error reported by an ANTLR recognizer into an LSP error diagnostic and hands
 * it to the shared DiagnosticPublisher, keyed by the source name of the offending token's input
 * stream. Errors whose offending symbol is not a Token produce no diagnostic.
 */
package com.ibm.wazi.lsp.rexx.core.parser.listener;

import com.ibm.wazi.lsp.rexx.core.diagnostic.DiagnosticPublisher;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.Token;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DiagnosticSeverity;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

/**
 * Error listener for the ANTLRv4 parser. Maps parser errors to LSP diagnostic objects.
 */
public class EditorErrorListener extends BaseErrorListener {
  @Override
  public void syntaxError(
      Recognizer<?, ?> recognizer,
      Object offendingSymbol,
      int line,
      int charPositionInLine,
      String msg,
      RecognitionException e) {

    line = line - 1;

    if (offendingSymbol instanceof Token) {
      Token token = (Token) offendingSymbol;
      Position start = new Position(line, token.getCharPositionInLine());
      // The range ends one past the token's last character, so a token "do" at column 4 spans
      // columns 4 to 6.
      Position stop = new Position(line, token.getCharPositionInLine() + token.getText().length());
      Diagnostic diagnostic = new Diagnostic();
      diagnostic.setSource("REXX LSP");
      diagnostic.setSeverity(DiagnosticSeverity.Error);
      diagnostic.setMessage(msg);
      diagnostic.setRange(new Range(start, stop));
      String uri = token.getInputStream().getSourceName();
      DiagnosticPublisher.getInstance().saveDiagnostic(uri, diagnostic);
    }
  }
}
