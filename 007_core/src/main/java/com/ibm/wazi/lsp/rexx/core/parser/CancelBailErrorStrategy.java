package com.ibm.wazi.lsp.rexx.core.parser;

import com.ibm.wazi.lsp.rexx.core.diagnostic.DiagnosticPublisher;

import org.antlr.v4.runtime.BailErrorStrategy;
import org.antlr.v4.runtime.FailedPredicateException;
import org.antlr.v4.runtime.InputMismatchException;
import org.antlr.v4.runtime.NoViableAltException;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.ParseCancellationException;

/**
 * Extension of the ANTLR4 {@link BailErrorStrategy} that checks for thread
 * interruption and throws a {@link ParseCancellationException} to stop parsing.
 * The internal thread interruption flag is checked whenever getting a new token
 * (called "sync").
 */
public class CancelBailErrorStrategy extends BailErrorStrategy {
  /**
   * The interrupt flag is tested before the base sync, so a cancelled parse stops at the next sync
   * point. A ParseCancellationException escapes the parser.
   */
  @Override
  public void sync(final Parser recognizer) throws RecognitionException {
    if (CancelErrorStrategy.threadInterrupted()) {
      throw new ParseCancellationException(); // stop the parse
    }
    super.sync(recognizer);
  }

  /**
   * Sends each known kind of exception to its own report method, so they all share one message
   * format. Any other kind keeps the exception's own message.
   */
  @Override
  public void reportError(final Parser recognizer, final RecognitionException e) {
    if (e instanceof NoViableAltException) {
      this.reportNoViableAlternative(recognizer, (NoViableAltException) e);
    } else if (e instanceof InputMismatchException) {
      this.reportInputMismatch(recognizer, (InputMismatchException) e);
    } else if (e instanceof FailedPredicateException) {
      this.reportFailedPredicate(recognizer, (FailedPredicateException) e);
    } else {
      recognizer.notifyErrorListeners(e.getOffendingToken(), e.getMessage(), e);
    }
  }

  @Override
  public void reportNoViableAlternative(final Parser parser, final NoViableAltException e) {
    notifyListeners(parser, e);
  }

  @Override
  public void reportInputMismatch(final Parser parser, final InputMismatchException e) {
    notifyListeners(parser, e);
  }

  @Override
  protected void reportFailedPredicate(final Parser parser, final FailedPredicateException e) {
    notifyListeners(parser, e);
  }

  @Override
  protected void reportUnwantedToken(final Parser recognizer) {
    // Notifies listeners with the generic error message for the current token
    notifyListeners(recognizer, null);
  }

  @Override
  protected void reportMissingToken(final Parser recognizer) {
    // Notifies listeners with the generic error message for the current token
    notifyListeners(recognizer, null);
  }

  /**
   * Reports at most once per error condition. beginErrorCondition enters recovery mode, and any
   * further errors are dropped until it ends. With a null exception, the parser's current token is
   * blamed.
   */
  private void notifyListeners(final Parser parser, final RecognitionException e) {
    if (this.inErrorRecoveryMode(parser)) {
      return;
    }
    this.beginErrorCondition(parser);
    Token token = (e == null) ? parser.getCurrentToken() : e.getOffendingToken();
    parser.notifyErrorListeners(token, DiagnosticPublisher.createErrorMessage(token.getText()), e);
  }
}
