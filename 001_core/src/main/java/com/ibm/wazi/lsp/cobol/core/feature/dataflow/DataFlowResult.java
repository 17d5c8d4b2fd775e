package com.ibm.wazi.lsp.cobol.core.feature.dataflow;

import java.util.List;

/** Represents the result of a data flow generation. */
public class DataFlowResult {

  /**
   * The builder never creates a result with an empty list; it returns null instead.
   */
  private List<DataFlowNode> nodes;

  public DataFlowResult(List<DataFlowNode> nodes) {
    this.nodes = nodes;
  }

  public List<DataFlowNode> getNodes() {
    return nodes;
  }
}
