package com.ibm.wazi.lsp.rexx.core.parser.visitor;

import com.ibm.wazi.lsp.rexx.core.parser.NodeRangeUtility;
import com.ibm.wazi.lsp.rexx.core.parser.TerminalNodeUtility;
import com.ibm.wazi.lsp.rexx.grammar.RexxParserBaseVisitor;

import org.antlr.v4.runtime.tree.TerminalNode;
import org.eclipse.lsp4j.Position;

/** Visits parse tree to find the variable, constant or string at a position */
public class PositionVisitor extends RexxParserBaseVisitor<TerminalNode> {

  private final Position position;

  public PositionVisitor(Position position) {
    this.position = position;
  }

  /**
   * Keeps the first matching terminal; later matches are discarded.
   */
  @Override
  protected TerminalNode aggregateResult(TerminalNode aggregate, TerminalNode nextResult) {
    return aggregate == null ? nextResult : aggregate;
  }

  /**
   * A terminal matches only if it covers the position and is a variable, constant or string.
   * Any other terminal returns null so the search continues.
   */
  @Override
  public TerminalNode visitTerminal(TerminalNode node) {
    return NodeRangeUtility.nodeContainsPosition(node, position)
            && (TerminalNodeUtility.isVariableOrConstant(node) || TerminalNodeUtility.isString(node))
        ? node
        : null;
  }
}
