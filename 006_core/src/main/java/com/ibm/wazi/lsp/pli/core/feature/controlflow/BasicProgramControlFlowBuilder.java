package com.ibm.wazi.lsp.pli.core.feature.controlflow;

import com.ibm.systemz.common.analysis.core.ICFArcAdapter;
import com.ibm.systemz.common.analysis.core.ICFNodeAdapter;
import com.ibm.systemz.pl1.analysis.core.controlflow.BasicControlFlow;
import com.ibm.systemz.pl1.analysis.core.controlflow.CFNode;
import com.ibm.systemz.pl1.analysis.core.controlflow.NodeType;
import com.ibm.systemz.pl1.editor.core.parser.Ast.ASTNode;
import com.ibm.systemz.pl1.editor.core.parser.Ast.IStructureNode;
import com.ibm.systemz.pl1.editor.core.parser.Ast.Pl1SourceProgram;
import com.ibm.systemz.pl1.editor.core.parser.Ast.Pl1SourceProgramList;
import com.ibm.systemz.pl1.editor.core.parser.Ast.ProcedureBlock;
import com.ibm.systemz.pl1.editor.core.parser.Ast.ProgramBlock;
import com.ibm.systemz.pl1.editor.core.parser.Ast.StructureNodeList;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.lsp.ControlFlowEdge;
import com.ibm.wazi.lsp.common.core.lsp.StatementInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lpg.runtime.IAst;

/**
 * Builds control flow data from PL/I source code.
 */
public class BasicProgramControlFlowBuilder {

  /**
   * Holds static helpers only. Calling the constructor, even through reflection, throws.
   */
  private BasicProgramControlFlowBuilder() {
    throw new IllegalStateException("BasicProgramControlFlowBuilder should not be instantiated");
  }

  /**
   * Generates comprehensive control flow for a PL/I document.
   * 
   * @param uri  The document URI
   * @param root The AST root node
   * @return Complete control flow result, or {@code null} if generation fails
   */
  public static ControlFlowResult generate(String uri, IAst root) {
    try {
      BasicControlFlow generator = new BasicControlFlow();
      generator.computeGraph(root, root, null);

      List<ICFNodeAdapter> cfNodes = generator.getNodes();
      List<ICFArcAdapter> cfArcs = generator.getArcs();

      // An empty graph returns null, the same result as a failure, so callers cannot tell the two
      // cases apart.
      if (cfNodes == null || cfNodes.isEmpty()) {
        return null;
      }

      return createControlFlowResult(uri, cfNodes, cfArcs);
    } catch (Exception e) {
      LanguageServerPlugin.logException("Error generating control flow", e);
      return null;
    }
  }

  /** Converts core control flow data to LSP DTOs. */
  private static ControlFlowResult createControlFlowResult(String uri, List<ICFNodeAdapter> cfNodes, List<ICFArcAdapter> cfArcs) {
    // Create node mapping
    Map<Integer, UUID> nodeIdToUuid = createNodeIdMapping(cfNodes);

    // Process arcs
    Map<UUID, Set<UUID>> nodeArcs = processArcs(cfArcs, cfNodes, nodeIdToUuid);

    // Build edge styles
    Map<UUID, Map<String, ControlFlowEdge>> nodeEdgeStyles = buildEdgeStyles(cfArcs, cfNodes, nodeIdToUuid);

    // Extract parent nodes
    Set<UUID> hasParents = extractParentNodes(nodeArcs);

    // Create control flow nodes
    List<ControlFlowNode> nodes = createControlFlowNodes(uri, cfNodes, nodeIdToUuid, nodeArcs, hasParents, nodeEdgeStyles);

    return nodes.isEmpty() ? null : new ControlFlowResult(nodes);
  }

  /** Creates a mapping from core node indices to LSP node IDs. */
  private static Map<Integer, UUID> createNodeIdMapping(List<ICFNodeAdapter> cfNodes) {
    Map<Integer, UUID> nodeIdToUuid = new HashMap<>();
    for (int i = 0; i < cfNodes.size(); i++) {
      ICFNodeAdapter cfNode = cfNodes.get(i);
      // The index in the key keeps two nodes with the same target string distinct. For example,
      // the keys "node_3_MAIN" and "node_7_MAIN" give two different ids. The generator caches ids
      // for the life of the class, so a later run reuses the id for the same index and label.
      UUID nodeUuid = UUIDGenerator.getUUID("node_" + i + "_" + cfNode.getTargetString());
      nodeIdToUuid.put(i, nodeUuid);
    }
    return nodeIdToUuid;
  }

  /** Processes control flow arcs to build parent-child relationships. */
  private static Map<UUID, Set<UUID>> processArcs(List<ICFArcAdapter> cfArcs, List<ICFNodeAdapter> cfNodes, Map<Integer, UUID> nodeIdToUuid) {
    Map<UUID, Set<UUID>> nodeArcs = new HashMap<>();

    if (cfArcs == null) {
      return nodeArcs;
    }

    for (ICFArcAdapter arc : cfArcs) {
      processArc(arc, cfNodes, nodeIdToUuid, nodeArcs);
    }

    return nodeArcs;
  }

  /** Processes a single arc and adds it to relationship map. */
  private static void processArc(ICFArcAdapter arc, List<ICFNodeAdapter> cfNodes, Map<Integer, UUID> nodeIdToUuid, Map<UUID, Set<UUID>> nodeArcs) {
    try {
      int sourceIndex = getSourceNodeIndex(arc, cfNodes);
      int targetIndex = getTargetNodeIndex(arc, cfNodes);

      // An index is -1 when the arc's endpoint is null, is not among the nodes, or its lookup
      // threw.
      if (!isValidArcIndices(sourceIndex, targetIndex, cfNodes.size())) {
        LanguageServerPlugin.logInfo("Invalid arc indices: source=" + sourceIndex + ", target=" + targetIndex);
        return;
      }

      UUID sourceUuid = nodeIdToUuid.get(sourceIndex);
      UUID targetUuid = nodeIdToUuid.get(targetIndex);

      if (sourceUuid != null && targetUuid != null) {
        // The Set drops repeated arcs between the same pair of nodes.
        nodeArcs.computeIfAbsent(sourceUuid, k -> new HashSet<>()).add(targetUuid);
      }
    } catch (Exception e) {
      LanguageServerPlugin.logException("Skipping invalid arc", e);
    }
  }

  /** Checks if the arc indices are valid. */
  private static boolean isValidArcIndices(int sourceIndex, int targetIndex, int nodeCount) {
    return sourceIndex >= 0 && targetIndex >= 0 && sourceIndex < nodeCount && targetIndex < nodeCount;
  }

  /** Extracts set of nodes that have parents. */
  private static Set<UUID> extractParentNodes(Map<UUID, Set<UUID>> nodeArcs) {
    Set<UUID> hasParents = new HashSet<>();
    for (Set<UUID> children : nodeArcs.values()) {
      // A node counts as a root only if no arc targets it. A node whose only incoming arc is from
      // itself is therefore not a root.
      hasParents.addAll(children);
    }
    return hasParents;
  }

  /** Builds edge styles map from control flow arcs. */
  private static Map<UUID, Map<String, ControlFlowEdge>> buildEdgeStyles(List<ICFArcAdapter> cfArcs, List<ICFNodeAdapter> cfNodes, Map<Integer, UUID> nodeIdToUuid) {

    Map<UUID, Map<String, ControlFlowEdge>> result = new HashMap<>();

    if (cfArcs == null) {
      return result;
    }

    for (ICFArcAdapter arc : cfArcs) {
      try {
        int sourceIndex = getSourceNodeIndex(arc, cfNodes);
        int targetIndex = getTargetNodeIndex(arc, cfNodes);

        if (!isValidArcIndices(sourceIndex, targetIndex, cfNodes.size())) {
          continue;
        }

        UUID sourceUuid = nodeIdToUuid.get(sourceIndex);
        UUID targetUuid = nodeIdToUuid.get(targetIndex);

        int callSiteType = arc.getCallSiteType();
        // Conditional (1) and loop (2) arcs are flagged as branches
        StatementInfo stmtInfo = new StatementInfo(callSiteType, resolveTypeName(callSiteType), arc.getLineNumber(),(callSiteType & 1) != 0 || (callSiteType & 2) != 0, false);
        ControlFlowEdge edge = ControlFlowEdge.forPli(List.of(stmtInfo));

        // Styles are keyed by the target id string. A second arc between the same pair overwrites
        // the first one's style.
        result.computeIfAbsent(sourceUuid, k -> new HashMap<>()).put(targetUuid.toString(), edge);

      } catch (Exception e) {
        LanguageServerPlugin.logException("Error building edge styles for arc", e);
      }
    }

    return result;
  }

  /** Maps call site type bit flags to a type name, checked in priority order. */
  private static String resolveTypeName(int t) {
    // The order of the checks decides which name wins when several bits are set. A nonzero value
    // with none of the listed bits, such as 0x10, gives "UNKNOWN".
    if ((t & 8) != 0) return "CALL";
    if ((t & 2) != 0) return "LOOP";
    if ((t & 1) != 0) return "CONDITIONAL";
    if ((t & 0x20) != 0) return "BUILTIN";
    if ((t & 4) != 0) return "EXCEPTION";
    if (t == 0) return "NORMAL";
    return "UNKNOWN";
  }

  /** Creates control flow nodes with all necessary information. */
  private static List<ControlFlowNode> createControlFlowNodes(String uri, List<ICFNodeAdapter> cfNodes, Map<Integer, UUID> nodeIdToUuid, Map<UUID, Set<UUID>> nodeArcs,
      Set<UUID> hasParents, Map<UUID, Map<String, ControlFlowEdge>> nodeEdgeStyles) {

    List<ControlFlowNode> nodes = new ArrayList<>();

    for (int i = 0; i < cfNodes.size(); i++) {
      ICFNodeAdapter cfNode = cfNodes.get(i);
      UUID nodeUuid = nodeIdToUuid.get(i);

      ControlFlowNode node = createControlFlowNode(uri, cfNode, nodeUuid, nodeArcs, hasParents, nodeEdgeStyles);

      nodes.add(node);
    }

    return nodes;
  }

  /** Creates a single control flow node with all its properties. */
  private static ControlFlowNode createControlFlowNode(String uri, ICFNodeAdapter cfNode, UUID nodeUuid, Map<UUID, Set<UUID>> nodeArcs, Set<UUID> hasParents,
      Map<UUID, Map<String, ControlFlowEdge>> nodeEdgeStyles) {

    String nodeLabel = cfNode.getTargetString();
    boolean isRootNode = !hasParents.contains(nodeUuid);

    // Get line information from the core node
    int[] lineInfo = getNodeLineInfo(cfNode);
    // getNodeLineInfo always returns two elements, with {1, 1} as the fallback.
    LineRange lineRange = new LineRange(lineInfo[0], lineInfo[1]);

    List<String> descendants = getDescendants(nodeUuid, nodeArcs);
    String nodeType = getNodeTypeString(cfNode);
    ControlFlowNode node = new ControlFlowNode(nodeLabel, nodeUuid, isRootNode, lineRange, uri, descendants, nodeType);

    Map<String, ControlFlowEdge> edgeStyles = nodeEdgeStyles.get(nodeUuid);
    if (edgeStyles != null && !edgeStyles.isEmpty()) {
      node.setEdgeStyles(edgeStyles);
    }

    return node;
  }

  /** Gets descendant UUIDs for a node. */
  private static List<String> getDescendants(UUID nodeUuid, Map<UUID, Set<UUID>> nodeArcs) {
    List<String> descendants = new ArrayList<>();
    if (nodeArcs.containsKey(nodeUuid)) {
      for (UUID descendantUuid : nodeArcs.get(nodeUuid)) {
        descendants.add(descendantUuid.toString());
      }
    }
    return descendants;
  }
  
  /**
   * Gets the node type string from the PL1 control flow node.
   */
  private static String getNodeTypeString(ICFNodeAdapter cfNode) {
    try {
      if (cfNode instanceof CFNode) {
        CFNode pliNode = (CFNode) cfNode;
        
        // A null type makes toString throw. The exception is caught and "unknown" is returned,
        // which is also the result for nodes that are not CFNode.
        NodeType nodeType = pliNode.getType();

        return nodeType.toString();
      }
    } catch (Exception e) {
      LanguageServerPlugin.logException("Error getting node type", e);
    }
    
    return "unknown";
  }

  /** Extracts line information from a core control flow node using reflection. */
  private static int[] getNodeLineInfo(ICFNodeAdapter cfNode) {
    try {
      // Try to extract line information from CFNode using reflection
      if (cfNode instanceof CFNode) {
        CFNode pliNode = (CFNode) cfNode;
        
        // Use reflection to access the 'target' field
        Field targetField = CFNode.class.getDeclaredField("target");
        targetField.setAccessible(true);
        Object target = targetField.get(pliNode);
        
        if (target instanceof ASTNode) {
          ASTNode astNode = (ASTNode) target;
          
          // Get start line from ASTNode
          int startLine = astNode.getLeftIToken().getLine();
          
          // For end line, try to find the right boundary of the procedure block
          int endLine = getEndLineForNode(astNode);
          
          return new int[]{startLine, endLine};
        }
      }
      
      // If we can't extract line information, return a default range
      return new int[]{1, 1};
    } catch (Exception e) {
      LanguageServerPlugin.logException("Error getting node line info for " + cfNode.getTargetString() + ": " + e.getMessage(), e);
      return new int[]{1, 1};
    }
  }
  
  /**
   * Extract the end line for a node by finding the PROC statement boundary
   */
  private static int getEndLineForNode(ASTNode astNode) {
    // If this is a Pl1SourceProgramList, look for the first ProcedureBlock
    if ((Object) astNode instanceof Pl1SourceProgramList) {
      Pl1SourceProgramList pl1SourceProgramList = (Pl1SourceProgramList) (Object) astNode;
      
      ProcedureBlock firstProcedureBlock = getFirstProcedureBlock(pl1SourceProgramList);
      
      if (firstProcedureBlock != null) {
        // Find the last node before the first nested procedure
        StructureNodeList contents = firstProcedureBlock.getContents();
        // For a program list, the range ends at the last statement before the first nested
        // procedure, so nested procedures fall outside it. If the contents are empty or start with
        // a procedure, this returns null and the whole node's end line is used.
        IStructureNode node = getLastNodeBeforeProcedure(contents);
        
        if (node != null) {
          // Get the end line from the last node before the procedure
          return node.getRightIToken().getEndLine();
        }
      }
    }
    
    // For other node types, use the original end line
    return astNode.getRightIToken().getEndLine();
  }

  /**
   * Gets the first ProcedureBlock from a Pl1SourceProgramList
   */
  private static ProcedureBlock getFirstProcedureBlock(Pl1SourceProgramList pl1SourceProgramList) {
    // Only the first program is examined. A ProgramBlock qualifies only when its first element is
    // a procedure.
    if (pl1SourceProgramList.size() > 0) {
      Pl1SourceProgram firstProgram = pl1SourceProgramList.getPl1SourceProgramAt(0);
      IAst structuredAst = firstProgram.getStructuredAst();
      
      // Direct ProcedureBlock
      if (structuredAst instanceof ProcedureBlock) {
        return (ProcedureBlock) structuredAst;
      }
      
      // ProgramBlock - look for ProcedureBlock inside
      if (structuredAst instanceof ProgramBlock) {
        ProgramBlock programBlock = (ProgramBlock) structuredAst;
        if (programBlock.size() > 0) {
          ASTNode firstElement = programBlock.getElementAt(0);
          if ((Object) firstElement instanceof ProcedureBlock) {
            return (ProcedureBlock) (Object) firstElement;
          }
        }
      }
    }
    
    return null;
  }

  /**
   * Gets the last node before a nested ProcedureBlock begins
   */
  private static IStructureNode getLastNodeBeforeProcedure(StructureNodeList contents) {
    IStructureNode lastNode = null;
    
    // The scan stops at the first ProcedureBlock. Statements after it are never considered.
    for (Object node : contents.getArrayList()) {
      // If we hit another ProcedureBlock, we're done
      if (node instanceof ProcedureBlock) {
        break;
      }
      lastNode = (IStructureNode) node;
    }
    
    return lastNode;
  }

  /**
   * This is a linear search, and it runs twice per arc, in processArc and in buildEdgeStyles.
   * Total cost is arcs times nodes.
   */
  private static int getSourceNodeIndex(ICFArcAdapter arc, List<ICFNodeAdapter> cfNodes) {
    try {
      // Try to find source node by comparing with actual node objects
      ICFNodeAdapter sourceNode = arc.getSource();
      if (sourceNode != null) {
        for (int i = 0; i < cfNodes.size(); i++) {
          // Identity is tested before equals. If equals matches an earlier node, that earlier
          // index wins.
          if (cfNodes.get(i) == sourceNode || cfNodes.get(i).equals(sourceNode)) {
            return i;
          }
        }
      }
      return -1;
    } catch (Exception e) {
      LanguageServerPlugin.logException("Error getting source node index", e);
      return -1;
    }
  }

  private static int getTargetNodeIndex(ICFArcAdapter arc, List<ICFNodeAdapter> cfNodes) {
    try {
      // Try to find target node by comparing with actual node objects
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
      LanguageServerPlugin.logException("Error getting target node index", e);
      return -1;
    }
  }
}
