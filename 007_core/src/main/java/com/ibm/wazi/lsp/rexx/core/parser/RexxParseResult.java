/*
 * Immutable pair of a parse tree and the token stream it came from, kept together so callers can
 * reach hidden tokens such as comments alongside the tree.
 */
package com.ibm.wazi.lsp.rexx.core.parser;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;

public final class RexxParseResult {
  private final ParseTree tree;
  private final CommonTokenStream tokens;

  public RexxParseResult(ParseTree tree, CommonTokenStream tokens) {
    this.tree = tree;
    this.tokens = tokens;
  }

  public ParseTree getTree() {
    return tree;
  }

  public CommonTokenStream getTokens() {
    return tokens;
  }
}
