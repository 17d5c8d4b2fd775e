/*
 * Immutable node record serialised with Gson, where @SerializedName gives snake_case JSON keys.
 * The constructor fills defaults so descendants, edge styles and type are never null: missing
 * lists and maps become empty, and a null type becomes DATA.
 */
package com.ibm.wazi.lsp.cobol.core.feature.dataflow;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Represents a node of the data flow structure. */
public class DataFlowNode {
  private final String name;
  private final UUID id;

  @SerializedName("entry_node")
  private final boolean entryNode;

  @SerializedName("exit_node")
  private final boolean exitNode;

  /**
   * As DataFlowBuilder fills it, these are target UUID strings, the same strings used as
   * edgeStyles keys.
   */
  private final List<String> descendants;

  @SerializedName("start_line")
  private final int startLine;

  @SerializedName("end_line")
  private final int endLine;

  private final String uri;
  private final String type;

  @SerializedName("declared_in")
  private final String declaredIn;

  @SerializedName("edge_styles")
  private final Map<String, DataFlowEdge> edgeStyles;

  private final String tooltip;

  public DataFlowNode(
      String name,
      UUID id,
      boolean entryNode,
      int startLine,
      int endLine,
      String uri,
      List<String> descendants,
      Map<String, DataFlowEdge> edgeStyles,
      String nodeType,
      String declaredIn, String tooltip) {
    this.name = name;
    this.id = id;
    this.entryNode = entryNode;
    // Fixed to false because the constructor takes no exit argument, so every node serialises
    // exit_node as false.
    this.exitNode = false;
    this.startLine = startLine;
    this.endLine = endLine;
    this.uri = uri;
    this.type = nodeType != null ? nodeType : "DATA";
    this.descendants = descendants != null ? descendants : new ArrayList<>();
    this.edgeStyles = edgeStyles != null ? edgeStyles : new HashMap<>();
    // declaredIn and tooltip are stored as given and may be null, unlike the defaulted fields
    // above.
    this.declaredIn = declaredIn;
    this.tooltip = tooltip;
  }

  public String getName() {
    return name;
  }

  public UUID getId() {
    return id;
  }

  public boolean isEntryNode() {
    return entryNode;
  }

  public boolean isExitNode() {
    return exitNode;
  }

  public List<String> getDescendants() {
    return descendants;
  }

  public Map<String, DataFlowEdge> getEdgeStyles() {
    return edgeStyles;
  }

  public int getStartLine() {
    return startLine;
  }

  public int getEndLine() {
    return endLine;
  }

  public String getUri() {
    return uri;
  }

  public String getType() {
    return type;
  }

  public String getDeclaredIn(){
    return declaredIn;
  }

  public String getTooltip(){
    return tooltip;
  }
}
