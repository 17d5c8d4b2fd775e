package com.ibm.wazi.lsp.cobol.core.feature.dataflow;

/** Enum representing different edge types for data flow visualization. */
public enum DataFlowEdgeType {
  /**
   * SOLID for DFArc and other arcs; DASHED only for DFStructureArc.
   */
  SOLID,
  DASHED
}
