/*
 * Holds one outgoing edge of a data-flow node: the target UUID, solid or dashed style, tooltip,
 * and the line and file of the statement behind it. The source is implied by which node's map
 * stores the edge.
 */
package com.ibm.wazi.lsp.cobol.core.feature.dataflow;

import java.util.UUID;

/** Represents an edge (relationship) between data flow nodes with styling metadata. */
public class DataFlowEdge {
  private final UUID targetNodeId;
  private final DataFlowEdgeType edgeType;
  private final String tooltip;
  /**
   * Boxed so it can be null when no statement AST node was found.
   */
  private final Integer statementLineNumber;
  private final String statementDeclaredIn;

  public DataFlowEdge(
      UUID targetNodeId, DataFlowEdgeType edgeType, String tooltip, Integer statementLineNumber, String statementDeclaredIn) {
    this.targetNodeId = targetNodeId;
    this.edgeType = edgeType;
    this.tooltip = tooltip;
    this.statementLineNumber = statementLineNumber;
    this.statementDeclaredIn = statementDeclaredIn;
  }

  public UUID getTargetNodeId() {
    return targetNodeId;
  }

  public DataFlowEdgeType getEdgeType() {
    return edgeType;
  }

  public String getTooltip() {
    return tooltip;
  }

  public Integer getStatementLineNumber() {
    return statementLineNumber;
  }

  public String getStatementDeclaredIn() {
    return statementDeclaredIn;
  }
}
