package com.ibm.wazi.lsp.rexx.core.parser;

import com.ibm.wazi.lsp.rexx.core.diagnostic.DiagnosticPublisher;

import org.antlr.v4.runtime.DefaultErrorStrategy;
import org.antlr.v4.runtime.FailedPredicateException;
import org.antlr.v4.runtime.InputMismatchException;
import org.antlr.v4.runtime.NoViableAltException;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.ParseCancellationException;

/**
 * Extension of the ANTLR4 {@link DefaultErrorStrategy} that checks for thread
 * interruption and throws a {@link ParseCancellationException} to stop parsing.
 * The internal thread interruption flag is checked whenever getting a new token
 * (called "sync").
 */
public final class CancelErrorStrategy extends DefaultErrorStrategy {
  /**
   * Checks for interruption before the normal sync and recovery. This lets a cancelled LL parse
   * stop even though this strategy otherwise recovers from errors.
   */
  @Override
  public void sync(final Parser recognizer) throws RecognitionException {
    if (threadInterrupted()) {
      throw new ParseCancellationException(); // stop the parse
    }
    super.sync(recognizer);
  }

  /** Expose the current thread's interrupt flag for secondary error checks */
  public static boolean threadInterrupted() {
    // isInterrupted reads the flag without clearing it, so repeated checks keep seeing the same
    // state.
    return Thread.currentThread().isInterrupted();
  }

  /**
   * Unlike the base class, every known kind of exception is routed through notifyListeners, so
   * messages come from DiagnosticPublisher.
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
   * The recovery-mode guard stops a cascade of follow-on errors from being reported for one fault.
   * beginErrorCondition must run before notifying so that the guard takes effect.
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
