/*
 * Turns a finished DataFlowWalk into a DataFlowResult of graph nodes. Each walk node gets a UUID
 * keyed by its list index and target text. Each arc is resolved to source and target indices, made
 * into a solid or dashed DataFlowEdge with line and file metadata, and grouped under its source
 * UUID. Every UUID that appears as an edge target counts as having a parent, and the rest become
 * entry nodes. Nodes are built in walk order with their outgoing edges; an empty walk or an
 * unexpected exception yields null.
 */
package com.ibm.wazi.lsp.cobol.core.feature.dataflow;

import static com.ibm.wazi.lsp.common.core.LanguageServerPlugin.logException;

import com.ibm.systemz.cobol.analysis.core.AstUtil;
import com.ibm.systemz.cobol.analysis.core.dataflow.DFArc;
import com.ibm.systemz.cobol.analysis.core.dataflow.DFNode;
import com.ibm.systemz.cobol.analysis.core.dataflow.DFStructureArc;
import com.ibm.systemz.cobol.analysis.core.dataflow.DataFlowWalk;
import com.ibm.systemz.common.analysis.core.ICFArcAdapter;
import com.ibm.systemz.common.analysis.core.ICFNodeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lpg.runtime.IAst;

public class DataFlowBuilder {

  private DataFlowBuilder() {
    throw new IllegalStateException("DataFlowBuilder should not be instantiated");
  }

  public static DataFlowResult generate(String uri, DataFlowWalk dataFlowWalk) {
    try {
      List<ICFNodeAdapter> cfNodes = dataFlowWalk.getNodes();
      List<ICFArcAdapter> cfArcs = dataFlowWalk.getArcs();

      // Null also stands for an empty walk, so a null result means "nothing to show" and not only
      // an error.
      if (cfNodes == null || cfNodes.isEmpty()) {
        return null;
      }

      return createDataFlowResult(uri, cfNodes, cfArcs, dataFlowWalk);

    } catch (Exception e) {
      // Catches everything so a failure anywhere in the build is logged and turned into null
      // instead of reaching the caller.
      logException("Error generating data flow: " + e.getMessage(), e);
      return null;
    }
  }

  private static DataFlowResult createDataFlowResult(
      String uri, List<ICFNodeAdapter> cfNodes, List<ICFArcAdapter> cfArcs, DataFlowWalk dataFlowWalk) {
    // Order matters: UUIDs must exist before arcs can be keyed, and the parent set needs every arc
    // before entry flags are set.
    Map<Integer, UUID> nodeIdToUuid = createNodeIdMapping(cfNodes);
    Map<UUID, Set<DataFlowEdge>> nodeArcs = processArcs(cfArcs, cfNodes, nodeIdToUuid, dataFlowWalk);
    Set<UUID> hasParents = extractParentNodes(nodeArcs);
    List<DataFlowNode> nodes =
        createDataFlowNodes(uri, cfNodes, nodeIdToUuid, nodeArcs, hasParents, dataFlowWalk);

    return nodes.isEmpty() ? null : new DataFlowResult(nodes);
  }

  private static Map<Integer, UUID> createNodeIdMapping(List<ICFNodeAdapter> cfNodes) {
    Map<Integer, UUID> nodeIdToUuid = new HashMap<>();

    for (int i = 0; i < cfNodes.size(); i++) {
      var cfNode = cfNodes.get(i);
      // The index keeps nodes with equal target text apart, e.g. nodes 0 and 3 both labelled X get
      // keys dataflow_node_0_X and dataflow_node_3_X. Because UUIDGenerator caches keys in a
      // static map, a later walk gets the same UUID for the same index and text.
      var nodeUuid = UUIDGenerator.getUUID("dataflow_node_" + i + "_" + cfNode.getTargetString());
      nodeIdToUuid.put(i, nodeUuid);
    }

    return nodeIdToUuid;
  }

  private static Map<UUID, Set<DataFlowEdge>> processArcs(
      List<ICFArcAdapter> cfArcs, List<ICFNodeAdapter> cfNodes, Map<Integer, UUID> nodeIdToUuid, DataFlowWalk dataFlowWalk) {
    Map<UUID, Set<DataFlowEdge>> nodeArcs = new HashMap<>();

    // With no arc list every node ends up with no edges and so becomes an entry node.
    if (cfArcs == null) {
      return nodeArcs;
    }

    for (ICFArcAdapter arc : cfArcs) {
      processArc(arc, cfNodes, nodeIdToUuid, nodeArcs, dataFlowWalk);
    }

    return nodeArcs;
  }

  private static void processArc(
      ICFArcAdapter arc,
      List<ICFNodeAdapter> cfNodes,
      Map<Integer, UUID> nodeIdToUuid,
      Map<UUID, Set<DataFlowEdge>> nodeArcs,
          DataFlowWalk dataFlowWalk) {
    try {
      int sourceIndex = getSourceNodeIndex(arc, cfNodes);
      int targetIndex = getTargetNodeIndex(arc, cfNodes);

      // A source or target that is null or not in the node list gives -1, and the arc is dropped
      // without logging.
      if (!isValidArcIndices(sourceIndex, targetIndex, cfNodes.size())) {
        return;
      }

      UUID sourceUuid = nodeIdToUuid.get(sourceIndex);
      UUID targetUuid = nodeIdToUuid.get(targetIndex);

      // Determine edge direction and get metadata based on arc type
      DataFlowEdgeType direction = DataFlowEdgeType.SOLID;
      // Arcs that are neither structure nor DF arcs keep these defaults: solid, empty tooltip, no
      // line, empty file.
      String tooltip = "";
      Integer statementLineNumber = null;
      String statementDeclaredIn = "";

      // For a structure arc, line and file come from the target's AST node and not from a
      // statement; they stay null and empty when that node is missing.
      if (arc instanceof DFStructureArc structureArc) {
        // Dashed arrow for structure arc, metadata taken from the target's AST node
        direction = DataFlowEdgeType.DASHED;
        tooltip = structureArc.getTooltip();
        IAst arcAstNode = dataFlowWalk.getASTNode(structureArc.getTarget().getKey());
        if (arcAstNode != null) {
          statementLineNumber = arcAstNode.getLeftIToken().getLine();
          statementDeclaredIn = AstUtil.getFileName(arcAstNode);
        }
      } else if (arc instanceof DFArc dfArc) {
        // Solid arrow for DF arc with statement metadata
        tooltip = dfArc.getTooltip();
        // Both helpers scan the arc's statement ids on their own, and each keeps the last id that
        // resolves to an AST node.
        statementLineNumber = getStatementLineNumber(dfArc, dataFlowWalk);
        statementDeclaredIn = getStatementDeclaredIn(dfArc, dataFlowWalk);
      }

      if (sourceUuid != null && targetUuid != null) {
        // DataFlowEdge does not override equals, so the set holds edge objects by identity; two
        // arcs between the same nodes yield two edges.
        nodeArcs
            .computeIfAbsent(sourceUuid, k -> new HashSet<>())
            .add(
                new DataFlowEdge(targetUuid, direction, tooltip, statementLineNumber, statementDeclaredIn));
      }
    } catch (Exception e) {
      // Catching per arc means one malformed arc is logged and skipped while the others still
      // build.
      logException("Skipping invalid arc: " + e.getMessage(), e);
    }
  }

  private static boolean isValidArcIndices(int sourceIndex, int targetIndex, int nodeCount) {
    return sourceIndex >= 0
        && targetIndex >= 0
        && sourceIndex < nodeCount
        && targetIndex < nodeCount;
  }

  /**
   * Collects every node that is an edge target. With arcs A->B and B->C the set is {B, C}, so only
   * A is an entry node; a self-loop A->A would also make A non-entry.
   */
  private static Set<UUID> extractParentNodes(Map<UUID, Set<DataFlowEdge>> nodeArcs) {
    Set<UUID> hasParents = new HashSet<>();

    for (Set<DataFlowEdge> edgeSet : nodeArcs.values()) {
      for (DataFlowEdge edge : edgeSet) {
        hasParents.add(edge.getTargetNodeId());
      }
    }

    return hasParents;
  }

  private static List<DataFlowNode> createDataFlowNodes(
      String uri,
      List<ICFNodeAdapter> cfNodes,
      Map<Integer, UUID> nodeIdToUuid,
      Map<UUID, Set<DataFlowEdge>> nodeArcs,
      Set<UUID> hasParents,
          DataFlowWalk dataFlowWalk) {
    List<DataFlowNode> nodes = new ArrayList<>();

    // Keeps the walk's node order, and index i matches the UUID made for it in
    // createNodeIdMapping.
    for (int i = 0; i < cfNodes.size(); i++) {
      var cfNode = cfNodes.get(i);
      var nodeUuid = nodeIdToUuid.get(i);

      var node = createDataFlowNode(uri, cfNode, nodeUuid, nodeArcs, hasParents, dataFlowWalk);
      nodes.add(node);
    }

    return nodes;
  }

  private static DataFlowNode createDataFlowNode(
      String uri,
      ICFNodeAdapter cfNode,
      UUID nodeUuid,
      Map<UUID, Set<DataFlowEdge>> nodeArcs,
      Set<UUID> hasParents,
          DataFlowWalk dataFlowWalk) {
    var declaredIn = AstUtil.getFileName(dataFlowWalk.getASTNode(cfNode.getKey()));
    var nodeLabel = cfNode.getTargetString();
    // Entry status means no incoming edge among the arcs that were kept.
    boolean isRootNode = !hasParents.contains(nodeUuid);

    int[] lineInfo = getNodeLineInfo(cfNode, dataFlowWalk);
    int startLine = lineInfo[0];
    int endLine = lineInfo[1];

    var descendants = getDescendants(nodeUuid, nodeArcs);
    var edgeStyles = getEdgeStyles(nodeUuid, nodeArcs);

    String nodeType = getNodeTypeString(cfNode);

    return new DataFlowNode(
        nodeLabel, nodeUuid, isRootNode, startLine, endLine, uri, descendants, edgeStyles, nodeType, declaredIn, cfNode.getTooltip());
  }

  /** Gets descendants (target node IDs) for the given node. */
  private static List<String> getDescendants(
      UUID nodeUuid, Map<UUID, Set<DataFlowEdge>> nodeArcs) {
    // One string per edge in HashSet order, so a target reached by two edges is listed twice.
    List<String> descendants = new ArrayList<>();

    if (nodeArcs.containsKey(nodeUuid)) {
      for (DataFlowEdge edge : nodeArcs.get(nodeUuid)) {
        descendants.add(edge.getTargetNodeId().toString());
      }
    }

    return descendants;
  }

  /** Gets edge styling metadata for arcs originating from the given node. */
  private static Map<String, DataFlowEdge> getEdgeStyles(
      UUID nodeUuid, Map<UUID, Set<DataFlowEdge>> nodeArcs) {
    // Keyed by target UUID string, so when several edges share a target only the last one iterated
    // survives.
    Map<String, DataFlowEdge> edgeStyles = new HashMap<>();

    if (nodeArcs.containsKey(nodeUuid)) {
      for (DataFlowEdge edge : nodeArcs.get(nodeUuid)) {
        edgeStyles.put(edge.getTargetNodeId().toString(), edge);
      }
    }

    return edgeStyles;
  }

  /** Gets the node type string representation from a DFNode. */
  private static String getNodeTypeString(ICFNodeAdapter cfNode) {
    try {
      if (cfNode instanceof DFNode dfNodeType) {
        return dfNodeType.getType().toString();
      }
      // Non-DFNode nodes, and nodes whose type lookup throws, report DATA, the same default
      // DataFlowNode applies to a null type.
      return "DATA";
    } catch (Exception e) {
      logException(
          "Error getting node type for " + cfNode.getTargetString() + ": " + e.getMessage(), e);
      return "DATA";
    }
  }

  /** Extracts line number information from a ICFNodeAdapter using its AST node. */
  private static int[] getNodeLineInfo(ICFNodeAdapter cfNode, DataFlowWalk dataFlowWalk) {
    try {
      if (cfNode instanceof DFNode dfNode) {
        IAst astNode = dataFlowWalk.getASTNode(dfNode.getKey());
        if (astNode != null) {
          int startLine = astNode.getLeftIToken().getLine();
          int endLine = astNode.getRightIToken().getEndLine();
          return new int[] {startLine, endLine};
        }
      }
    } catch (Exception e) {
      logException(
          "Error getting node line info for " + cfNode.getTargetString() + ": " + e.getMessage(),
          e);
    }

    return new int[] {1, 1};
  }

  private static int getSourceNodeIndex(ICFArcAdapter arc, List<ICFNodeAdapter> cfNodes) {
    try {
      ICFNodeAdapter sourceNode = arc.getSource();
      if (sourceNode != null) {
        for (int i = 0; i < cfNodes.size(); i++) {
          // Tries identity before equals; the first match wins, so equal duplicates in the list
          // all resolve to the lowest index.
          if (cfNodes.get(i) == sourceNode || cfNodes.get(i).equals(sourceNode)) {
            return i;
          }
        }
      }
      return -1;
    } catch (Exception e) {
      logException("Error getting source node index: " + e.getMessage(), e);
      return -1;
    }
  }

  private static int getTargetNodeIndex(ICFArcAdapter arc, List<ICFNodeAdapter> cfNodes) {
    try {
      ICFNodeAdapter targetNode = arc.getTarget();
      if (targetNode != null) {
        for (int i = 0; i < cfNodes.size(); i++) {
          if (cfNodes.get(i) == targetNode || cfNodes.get(i).equals(targetNode)) {
            return i;
          }
        }
      }
      return -1;
    } catch (Exception e) {
      logException("Error getting target node index: " + e.getMessage(), e);
      return -1;
    }
  }
  /** Extracts statement line number from a DFArc by looking up AST node from statement IDs. */
  private static Integer getStatementLineNumber(DFArc arc, DataFlowWalk dataFlowWalk) {
    Integer lineNumber = null;
    if (arc.getStmtIds() != null) {
      for (String stmtId : arc.getStmtIds()) {
        IAst ast = dataFlowWalk.getASTNode(stmtId);
        if (ast != null) {
          // Overwritten for each id that resolves, so for ids [s1, s2] where both are found the
          // result is the line of s2; null when none resolve.
          lineNumber = ast.getLeftIToken().getLine();
        }
      }
    }
    return lineNumber;
  }

  /** Extracts statement declared-in file from a DFArc by looking up AST node from statement IDs. */
  private static String getStatementDeclaredIn(DFArc arc, DataFlowWalk dataFlowWalk) {
    String declaredIn = "";
    if (arc.getStmtIds() != null) {
      for (String stmtId : arc.getStmtIds()) {
        IAst ast = dataFlowWalk.getASTNode(stmtId);
        if (ast != null) {
          // As with the line lookup, the last resolvable id wins; empty when none resolve or the
          // id list is null.
          declaredIn = AstUtil.getFileName(ast);
        }
      }
    }
    return declaredIn;
  }
}
