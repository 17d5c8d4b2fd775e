/*
 * Builds LSP semantic tokens for a COBOL document from the lexer token stream held by its parse
 * controller. getSemanticTokens walks every lexer token, and CobolTokenUtils.getTextStyle gives
 * each one a numeric style. mapTokenKind turns that style into a token type, and styles it does
 * not list yield no token. When CICS validation is switched on through the setter,
 * isNonExecCicsToken filters the tokens first: the execToken and cicsToken fields carry its state
 * from one token to the next, and some tokens are held back and added after the scan. The
 * collected references are sorted and then encoded by SemanticTokensProcessor.
 */
package com.ibm.wazi.lsp.cobol.core.handlers;

import com.ibm.systemz.cobol.editor.core.parser.CobolParseController;
import com.ibm.systemz.cobol.editor.core.parser.CobolPrsStream;
import com.ibm.systemz.cobol.formatter.parse.CobolCustomTokenIterator;
import com.ibm.systemz.cobol.formatter.parse.CobolTextStylingHelper;
import com.ibm.systemz.cobol.formatter.parse.CobolTokenUtils;
import com.ibm.wazi.lsp.common.core.Logger;
import com.ibm.wazi.lsp.common.core.handlers.SemanticTokensProcessor;
import com.ibm.wazi.lsp.common.core.lsp.ISemanticTokensHandler;
import com.ibm.wazi.lsp.common.core.lsp.SemanticTokenReference;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import lpg.runtime.IToken;

import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.SemanticTokens;
import org.eclipse.lsp4j.SemanticTokensParams;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

/** Handler to get semantic tokens */
public class SemanticTokensHandler implements ISemanticTokensHandler {
  /**
   * Passed to CobolTokenUtils.getTextStyle for every token, so each request reloads it with the
   * current parse controller before styling begins.
   */
  final CobolTextStylingHelper coloringHelper;
  /**
   * Pending token of kind 149 seen by isNonExecCicsToken; only that method sets or clears it, so
   * it keeps its value from one request to the next.
   */
  private IToken execToken;
  /**
   * Token of kind 11 that followed execToken; while it is set, every token except kinds 549 and
   * 562 is suppressed, until a kind 474 token clears both fields.
   */
  private IToken cicsToken;
  /**
   * False by default, so unless setValidateCicsSemanticTokens turns it on, every lexer token goes
   * straight to addToken.
   */
  private boolean validateCicsSemanticTokens;

  /** Default constructor */
  public SemanticTokensHandler() {
    this.coloringHelper = new CobolTextStylingHelper();
    this.execToken = null;
    this.cicsToken = null;
    this.validateCicsSemanticTokens = false;
  }

  @Override
  public SemanticTokens getSemanticTokens(SemanticTokensParams params, CancelChecker code) {
    List<SemanticTokenReference> tokenData = new ArrayList<>();

    // Any failure while waiting for the parse controller or walking the tokens is logged, and the
    // caller gets an empty SemanticTokens instead of an exception.
    try {
      DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
      TextDocumentIdentifier tdi = params.getTextDocument();
      final CobolParseController cpc = dh.awaitCobolParseController(tdi.getUri(), code, true);
      coloringHelper.reload(cpc);
      CobolPrsStream prsStream = (CobolPrsStream) (Object) cpc.getLastGoodLexResults();
      List<IToken> cachedTokens = new ArrayList<>();

      // The iterator covers the range from offset 0 to the current document length, so the whole
      // text is styled on each request.
      Iterator<IToken> iterator =
          new CobolCustomTokenIterator(
              0, dh.getDocument(tdi.getUri()).getLength(), prsStream);
      // With validation on, tokens held in cachedTokens are added only after the iterator is
      // exhausted, so tokenData is out of position order until it is sorted.
      if (validateCicsSemanticTokens) {
        iterator.forEachRemaining(
            token -> addNonExecCicsTokens(tokenData, cachedTokens, coloringHelper, token));
        cachedTokens.forEach(cachedToken -> addToken(tokenData, coloringHelper, cachedToken));
      } else {
        iterator.forEachRemaining(token -> addToken(tokenData, coloringHelper, token));
      }

      // Sorting by SemanticTokenReference's natural order puts the late cached tokens back in
      // place before the references are encoded.
      Collections.sort(tokenData);
      return SemanticTokensProcessor.processSemanticTokenReferences(new ArrayDeque<>(tokenData),
          80);
    } catch (Exception e) {
      Logger.logException(e.getMessage(), e);
    }
    return new SemanticTokens();
  }

  /**
   * Sets boolean for validating CICS semantic tokens
   *
   * @param validateSemanticTokens boolean
   */
  public void setValidateCicsSemanticTokens(boolean validateSemanticTokens) {
    this.validateCicsSemanticTokens = validateSemanticTokens;
  }

  private void addNonExecCicsTokens(
      List<SemanticTokenReference> tokenData,
      List<IToken> cachedTokens,
      CobolTextStylingHelper coloringHelper,
      IToken token) {
    // Null tokens are skipped before the filter runs; every other token updates the filter state,
    // even when it is then suppressed.
    if (token != null && isNonExecCicsToken(token, cachedTokens)) {
      addToken(tokenData, coloringHelper, token);
    }
  }

  private void addToken(
      List<SemanticTokenReference> tokenData,
      CobolTextStylingHelper coloringHelper,
      IToken token) {
    if (token != null) {
      Position start = new Position(token.getLine() - 1, token.getColumn() - 1);
      Position end = new Position(token.getEndLine() - 1, token.getEndColumn());
      SemanticTokenReference reference =
          mapTokenKind(start, end, CobolTokenUtils.getTextStyle(token, coloringHelper));
      // A null reference means the style has no mapping, and the token is silently dropped.
      if (reference != null) {
        tokenData.add(reference);
      }
    }
  }

  // Tracks the exec/cics token sequence by token kind and reports whether a token lies outside it
  private boolean isNonExecCicsToken(IToken token, List<IToken> cachedTokens) {
    // Kind 149 opens a sequence and is held back. Kind 11 right after it is suppressed and marks
    // the sequence, whose other tokens are then suppressed except kinds 549 and 562, until kind
    // 474 clears it. If anything other than kind 11 follows kind 149, the held token goes to
    // cachedTokens and the current token is emitted.
    if (token.getKind() == 149) {
      this.execToken = token;
      return false;
    } else if (execToken != null) {
      if (token.getKind() == 11) {
        this.cicsToken = token;
        return false;
      } else if (cicsToken != null) {
        if (token.getKind() != 549 && token.getKind() != 562) {
          if (token.getKind() == 474) {
            this.execToken = null;
            this.cicsToken = null;
          }
          return false;
        }
      } else if (token.getKind() != 149) {
        // The held kind 149 token still gets styled, but only after the scan, from
        // getSemanticTokens.
        cachedTokens.add(execToken);
        this.execToken = null;
        this.cicsToken = null;
      }
    }
    return true;
  }

  /**
   * Several styles share a type: 1, 5 and 16 give zVariable; 2, 4, 8 and 13 give zFunction; 9 and
   * 10 give method. Each reference carries modifiers 0.
   */
  private SemanticTokenReference mapTokenKind(
      Position start, Position end, int textColoringStyle) {
    SemanticTokenReference reference;
    switch (textColoringStyle) {
      case 1:
        reference =
            new SemanticTokenReference(
                start,
                end,
                SemanticTokensProcessor.getTokenTypes().get("zVariable"),
                0);
        break;
      case 2:
        reference =
            new SemanticTokenReference(
                start,
                end,
                SemanticTokensProcessor.getTokenTypes().get("zFunction"),
                0);
        break;
      case 4:
        reference =
            new SemanticTokenReference(
                start,
                end,
                SemanticTokensProcessor.getTokenTypes().get("zFunction"),
                0);
        break;
      case 5:
        reference =
            new SemanticTokenReference(
                start,
                end,
                SemanticTokensProcessor.getTokenTypes().get("zVariable"),
                0);
        break;
      case 6:
        reference =
            new SemanticTokenReference(
                start,
                end,
                SemanticTokensProcessor.getTokenTypes().get("property"),
                0);
        break;
      case 7:
        reference =
            new SemanticTokenReference(
                start,
                end,
                SemanticTokensProcessor.getTokenTypes().get("decorator"),
                0);
        break;
      case 8:
        reference =
            new SemanticTokenReference(
                start,
                end,
                SemanticTokensProcessor.getTokenTypes().get("zFunction"),
                0);
        break;
      case 9:
        reference =
            new SemanticTokenReference(
                start,
                end,
                SemanticTokensProcessor.getTokenTypes().get("method"),
                0);
        break;
      case 10:
        reference =
            new SemanticTokenReference(
                start,
                end,
                SemanticTokensProcessor.getTokenTypes().get("method"),
                0);
        break;
      case 11:
        reference =
            new SemanticTokenReference(
                start,
                end,
                SemanticTokensProcessor.getTokenTypes().get("string"),
                0);
        break;
      case 12:
        reference =
            new SemanticTokenReference(
                start,
                end,
                SemanticTokensProcessor.getTokenTypes().get("zPreprocessor"),
                0);
        break;
      case 13:
        reference =
            new SemanticTokenReference(
                start,
                end,
                SemanticTokensProcessor.getTokenTypes().get("zFunction"),
                0);
        break;
      case 14:
        reference =
            new SemanticTokenReference(
                start,
                end,
                SemanticTokensProcessor.getTokenTypes().get("keyword"),
                0);
        break;
      case 15:
        reference =
            new SemanticTokenReference(
                start,
                end,
                SemanticTokensProcessor.getTokenTypes().get("comment"),
                0);
        break;
      case 16:
        reference =
            new SemanticTokenReference(
                start,
                end,
                SemanticTokensProcessor.getTokenTypes().get("zVariable"),
                0);
        break;
      // Styles not listed, including 3, return null, which addToken treats as no token.
      default:
        reference = null;
    }
    return reference;
  }
}
