/*
 * Answers semantic-token requests for a REXX document. The cached parse tree goes through
 * SemanticTokensVisitor to produce token references. One comment reference is then added for each
 * hidden-channel comment token in the cached token stream. The combined list is sorted and handed
 * to the shared SemanticTokensProcessor with a 255-character line limit, which encodes the
 * response. The handler keeps no state of its own, and each request reads the DocumentCache again.
 */
package com.ibm.wazi.lsp.rexx.core.handlers;

import com.ibm.wazi.lsp.common.core.Logger;
import com.ibm.wazi.lsp.common.core.handlers.SemanticTokensProcessor;
import com.ibm.wazi.lsp.common.core.lsp.ISemanticTokensHandler;
import com.ibm.wazi.lsp.common.core.lsp.SemanticTokenReference;
import com.ibm.wazi.lsp.rexx.core.parser.visitor.SemanticTokensVisitor;
import com.ibm.wazi.lsp.rexx.core.sync.DocumentCache;
import com.ibm.wazi.lsp.rexx.grammar.RexxLexer;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTree;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.SemanticTokens;
import org.eclipse.lsp4j.SemanticTokensParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public class SemanticTokensHandler implements ISemanticTokensHandler {

  /**
   * Line-length limit for REXX source, handed to the shared processor with every request.
   */
  private static final int REXX_MAX_LINE_LENGTH = 255;

  @Override
  public SemanticTokens getSemanticTokens(SemanticTokensParams params, CancelChecker cancelChecker) {
    try {
      // Retrieve the tree and tokens from the DocumentCache in the Rexx layer
      String uri = params.getTextDocument().getUri();
      // The cancel checker is passed on to the cache lookup, so a cancelled request can stop there
      // before any tokens are built.
      var tokenReferences = this.getSemanticTokenReferences(uri, cancelChecker);

      // Populate syntax and semantic goodies
      return SemanticTokensProcessor.processSemanticTokenReferences(tokenReferences, REXX_MAX_LINE_LENGTH);
    } catch (Exception ex) {
      // Any failure, whether from the cache, the visitor or the processor, is logged and answered
      // with an empty SemanticTokens, so the client still gets a reply.
      Logger.logException(ex.getMessage(), ex);
      return new SemanticTokens();
    }
  }

  public Deque<SemanticTokenReference> getSemanticTokenReferences(String uri,
      CancelChecker cancelChecker) {
    DocumentCache cache = DocumentCache.getInstance();
    ParseTree tree = cache.getTree(uri, cancelChecker);
    // Return an empty Deque and halt processing as this may be called both very
    // early on and very late in the document lifecycle
    if (tree == null) {
      return new ArrayDeque<SemanticTokenReference>();
    }
    var visitor = new SemanticTokensVisitor();
    // This list is appended to and sorted in place below, so the visitor must return a mutable
    // list.
    List<SemanticTokenReference> ss = visitor.visit(tree);

    CommonTokenStream tokens = cache.getTokens(uri);
    // If the token stream is missing, only the visitor's references are returned and comments get
    // no highlighting.
    if (tokens != null) {
      SemanticTokensHandler.collectCommentTokens(ss, tokens);
    }

    // Comment references were appended after all visitor references, so this sort uses
    // SemanticTokenReference's natural order to merge the two sources into one sequence.
    Collections.sort(ss);

    return new ArrayDeque<SemanticTokenReference>(ss);
  }

  private static void collectCommentTokens(List<SemanticTokenReference> ss, CommonTokenStream tokens) {
    // The stream was filled after parsing, so getTokens holds every hidden token, including
    // comments beyond the parser's last lookahead.
    for (Token token : tokens.getTokens()) {
      // 102 is the lexer's comment token type
      if (token.getChannel() != Token.HIDDEN_CHANNEL || token.getType() != RexxLexer.COMMENT) {
        continue;
      }

      // ANTLR lines are 1-based and LSP lines are 0-based, so the line drops by one; the column is
      // already 0-based.
      var startPosition = new Position(token.getLine() - 1, token.getCharPositionInLine());
      var text = token.getText();
      var computedEnd = SemanticTokensHandler.computeEndPosition(token.getLine() - 1,
          token.getCharPositionInLine(), text);
      var endPosition = new Position(computedEnd[0], computedEnd[1]);

      ss.add(new SemanticTokenReference(
          startPosition,
          endPosition,
          SemanticTokensProcessor.getTokenTypes().get("comment"),
          0));
    }
  }

  private static int[] computeEndPosition(int startLine, int startCharacter, String text) {
    int line = startLine;
    int character = startCharacter;

    for (int i = 0; i < text.length(); i++) {
      char current = text.charAt(i);

      if (current == '\r') {
        line++;
        character = 0;
        continue;
      }

      if (current == '\n') {
        // An LF right after a CR belongs to the same break and is skipped, so CRLF is not counted
        // as two lines.
        if (i == 0 || text.charAt(i - 1) != '\r') {
          line++;
          character = 0;
        }
        continue;
      }

      character++;
    }

    return new int[] { line, character };
  }
}
