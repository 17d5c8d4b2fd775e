/*
 * Wraps the node list the builder returns, which it never creates empty.
 */
package com.ibm.wazi.lsp.pli.core.feature.controlflow;

import java.util.List;

public class ControlFlowResult {

  private List<ControlFlowNode> nodes;

  public ControlFlowResult(List<ControlFlowNode> nodes) {
    this.nodes = nodes;
  }

  public List<ControlFlowNode> getNodes() { return nodes; }
}
