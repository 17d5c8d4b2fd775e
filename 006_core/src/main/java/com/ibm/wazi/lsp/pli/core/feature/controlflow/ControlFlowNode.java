/*
 * Holds one PL/I control flow graph node as built by the control flow builder: its label, id, line
 * range, successor ids and per-edge info. The Gson annotations give snake_case JSON keys to the
 * flag, line and edge fields.
 */
package com.ibm.wazi.lsp.pli.core.feature.controlflow;

import com.google.gson.annotations.SerializedName;
import com.ibm.wazi.lsp.common.core.lsp.ControlFlowEdge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ControlFlowNode {

  private final String name;
  private final UUID id;

  /**
   * True when no arc in the graph targets this node.
   */
  @SerializedName("entry_node")
  private final boolean entryNode;

  /**
   * Always false, because the constructor sets no other value.
   */
  @SerializedName("exit_node")
  private final boolean exitNode;

  /**
   * Direct successor ids as UUID strings, not every reachable node.
   */
  private final List<String> descendants;

  @SerializedName("start_line")
  private final int startLine;

  @SerializedName("end_line")
  private final int endLine;

  private final String uri;

  private final String type;

  // Per-edge semantic info.
  // Keys are UUID strings (target node IDs).
  @SerializedName("edge_styles")
  private Map<String, ControlFlowEdge> edgeStyles;

  public ControlFlowNode(String name, UUID id, boolean isEntryNode,
      LineRange lineRange, String uri, List<String> descendants, String nodeType) {
    this.name = name;
    this.id = id;
    this.entryNode = isEntryNode;
    this.exitNode = false;
    this.startLine = lineRange.startLine();
    this.endLine = lineRange.endLine();
    this.uri = uri;
    // Falls back to "other" only on null, since the builder itself passes "unknown" for nodes that
    // are not CFNode instances.
    this.type = nodeType != null ? nodeType : "other";
    this.descendants = descendants != null ? descendants : new ArrayList<>();
  }

  public String getName() { return name; }
  public UUID getId() { return id; }
  public boolean isEntryNode() { return entryNode; }
  public boolean isExitNode() { return exitNode; }
  public List<String> getDescendants() { return descendants; }
  public int getStartLine() { return startLine; }
  public int getEndLine() { return endLine; }
  public String getUri() { return uri; }
  public String getType() { return type; }
  public Map<String, ControlFlowEdge> getEdgeStyles() { return edgeStyles; }
  /**
   * The builder calls this only for non-empty maps, so nodes without outgoing arcs keep null. Gson
   * leaves null fields out by default.
   */
  public void setEdgeStyles(Map<String, ControlFlowEdge> edgeStyles) { this.edgeStyles = edgeStyles; }
}
