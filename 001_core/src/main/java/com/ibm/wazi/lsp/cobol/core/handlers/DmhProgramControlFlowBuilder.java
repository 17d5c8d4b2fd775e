package com.ibm.wazi.lsp.cobol.core.handlers;

import com.ibm.dmh.controlFlow.DmhProgramControlFlow;
import com.ibm.dmh.controlFlow.DmhProgramControlFlowGraph;
import com.ibm.dmh.controlFlow.DmhProgramControlFlowNode;
import com.ibm.dmh.programModel.DmhProgramModel;
import com.ibm.dmh.programModel.statement.DmhStatement;
import com.ibm.dmh.programModel.statement.DmhStmtType;
import com.ibm.systemz.cobol.analysis.core.AstUtil;
import com.ibm.systemz.cobol.analysis.core.controlflow.ControlFlowProgramMap;
import com.ibm.systemz.cobol.analysis.core.controlflow.NodeType;
import com.ibm.systemz.cobol.analysis.core.program.model.ProgramModelAdapter;
import com.ibm.systemz.cobol.editor.core.parser.Ast.ProcedureDivision0;
import com.ibm.systemz.cobol.editor.core.parser.Ast.ProcedureDivision1;
import com.ibm.systemz.cobol.editor.core.parser.Ast.SectionHeaderParagraph;
import com.ibm.systemz.cobol.editor.core.parser.Ast.SentenceList;
import com.ibm.wazi.lsp.common.core.handlers.ProgramControlFlowBuilder;
import com.ibm.wazi.lsp.common.core.handlers.ProgramControlFlowHandler;
import com.ibm.wazi.lsp.common.core.lsp.ControlFlowEdge;
import com.ibm.wazi.lsp.common.core.lsp.StatementInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lpg.runtime.IAst;

@SuppressWarnings("unchecked")
public class DmhProgramControlFlowBuilder implements ProgramControlFlowBuilder {

    @Override
    public ProgramControlFlowHandler.Nodes generate(IAst root, boolean isExitReturnNodes,
            boolean isUserEnabledEmptyNodes) {
        // Make a ProgramModelAdapter, which can create a DmhProgramModel from the Ast of
        // the given Node.

        final ProgramModelAdapter programModelAdapter = new ProgramModelAdapter(root);
        final DmhProgramModel programModel = programModelAdapter.adapt();
        final ControlFlowProgramMap cfProgramMap = new ControlFlowProgramMap(programModel,
                programModelAdapter.getStatementAssetKeyToASTMap());
        DmhProgramControlFlow programControlFlow = new DmhProgramControlFlow(programModel, 3, 
                null, isExitReturnNodes, 
                2000000, false, false, false);
        programControlFlow.run();
        int rc = programControlFlow.getReturnCode();
        // only return codes 5 and 0 produce a usable graph
        if (rc != 5 &&
            rc != 0) {
            // Any other return code yields null instead of a partial graph.
            return null;
        }

        return createNodes(programControlFlow.getGraph(), cfProgramMap, root, isUserEnabledEmptyNodes);
    }

    private static ProgramControlFlowHandler.Nodes createNodes(DmhProgramControlFlowGraph programWideGraph, 
        ControlFlowProgramMap cfProgramMap, IAst programOrFunctionAst, boolean isUserEnabledEmptyNodes) {

        List<ProgramControlFlowHandler.Node> v_Nodes = new ArrayList<>();
        Set<UUID> hasParents = new HashSet<>();
        Map<UUID, Set<UUID>> nodeArcs = new HashMap<>();
        Map<UUID, Map<String, ControlFlowEdge>> edgeStylesMap = new HashMap<>();

        String uri = AstUtil.getFileName(programOrFunctionAst);
        int numGraphNodes = programWideGraph.getNodes().size();
        // loop over the edges of the program/function graph
        programWideGraph.getArcs().forEach((arcID, arc) -> {
            // Arcs whose source or target id is above the node count are dropped and add neither
            // an edge nor a parent.
            if (arc.getSourceNodeId().intValue() > numGraphNodes || arc.getTargetNodeId().intValue() > numGraphNodes)
                return;
            UUID streamId = UUIDGenerator.getUUID(uri + arc.getSourceNodeId());
            UUID streamTarget = UUIDGenerator.getUUID(uri + arc.getTargetNodeId());
            Set<UUID> targets = nodeArcs.computeIfAbsent(streamId, k -> new HashSet<>());
            targets.add(streamTarget);
            // Any arc target has a parent; nodes never targeted become root vertices.
            hasParents.add(streamTarget);
                
            // Map the DMH arc fall-in and multi-path arc existence flags to edge styling:
            boolean isFallThrough = arc.getCanFallInto() != null;
            boolean isMultiPath = arc.getUniqueArcCount() > 1;
            List<StatementInfo> dmhStmtInfo = collectStatements(arc.getStatementMap());
            // Styles are keyed by the target UUID string, so a later arc with the same source and
            // target overwrites the earlier entry.
            edgeStylesMap.computeIfAbsent(streamId, k -> new HashMap<>())
                    .put(streamTarget.toString(), ControlFlowEdge.forCobol(isFallThrough, isMultiPath, dmhStmtInfo));
        });

        // loop over the nodes of the program/function control flow graph, generating
        // LSP ControlFlowGraph vertices from them, for separate cases where the node is
        // a section or a paragraph.
        programWideGraph.getNodes().forEach((nodeID, node) -> {
            UUID uuid = UUIDGenerator.getUUID(uri + nodeID);
            IAst ast = resolveAstNode(cfProgramMap, programOrFunctionAst, node);
            String filePath = AstUtil.getFileName(ast);
            int startLine = ast.getLeftIToken().getLine();
            ProgramControlFlowHandler.NodeInfo nodeInfo = new ProgramControlFlowHandler.NodeInfo(node, uuid, nodeArcs,
                    NodeType.COBOLPROGRAM.toString());
            processNode(ast, nodeInfo, v_Nodes, filePath, startLine, hasParents, isUserEnabledEmptyNodes,
                        edgeStylesMap.getOrDefault(uuid, new HashMap<>()));
        });
        // With no vertices the caller gets null rather than an empty Nodes object.
        if (!v_Nodes.isEmpty()) {
            ProgramControlFlowHandler.Nodes controlFlowNodes = new ProgramControlFlowHandler.Nodes();
            controlFlowNodes.setNodes(v_Nodes);
            return controlFlowNodes;
        }

        return null;
    }

    /**
     * Collects statements from a statement map and converts them to StatementInfo objects.
     * 
     * @param statementMap the map of statements, may be null
     * @return list of StatementInfo objects, or empty list if no statements available
     */
    private static List<StatementInfo> collectStatements(Map<String, DmhStatement> statementMap) {
        // A null map gives an immutable empty list; null entries are skipped below, and the
        // include flag is true only for source file type code INCL.
        if (statementMap == null) {
            return List.of();
        }
        return statementMap.values().stream()
                .filter(s -> s != null)
                .map(s -> new StatementInfo(
                        s.getStmtTypeId(),
                        DmhStmtType.getText(s.getStmtTypeId()),
                        s.getFileLineNo(),
                        s.getIsConditional(),
                        s.getSourceFile() != null && "INCL".equals(s.getSourceFile().getFileTypeCd())
                ))
                .collect(Collectors.toList());
    }

    /**
     * Resolves the AST node for a given program control flow node.
     */
    private static IAst resolveAstNode(ControlFlowProgramMap cfProgramMap, IAst programOrFunctionAst, 
            DmhProgramControlFlowNode node) {
        int key = cfProgramMap.lookupKey(node.getLabel(), node.getFileLineNo());
        IAst ast = cfProgramMap.lookupAst(key);
        if (ast == null) {
            ast = programOrFunctionAst;
        }
        // The looked-up element is replaced by its parent, and processNode picks the vertex kind
        // from that parent's type. When nothing is mapped, the whole program or function tree
        // stands in.
        if (ast.getParent() != null) {
            ast = ast.getParent();
        }
        return ast;
    }

    /**
     * Processes a control flow node and creates a ProgramControlFlowHandler.Node.
     */
    private static void processNode(IAst ast, ProgramControlFlowHandler.NodeInfo nodeInfo,
            List<ProgramControlFlowHandler.Node> v_Nodes,
            String filePath, int startLine, Set<UUID> hasParents, boolean isUserEnabledEmptyNodes, 
            Map<String, ControlFlowEdge> edgeStyles) {
        // Both procedure division forms keep the COBOLPROGRAM type, and a section header becomes
        // SECTION. Anything else is a PARAGRAPH, which always gets a vertex even when it is empty.
        if (ast instanceof ProcedureDivision0) {
            SentenceList sentence = ((ProcedureDivision0) ast).getSections().getParagraphs().getSentenceList();
            processDefaultRootNodes(sentence, nodeInfo, v_Nodes, filePath, startLine, hasParents, isUserEnabledEmptyNodes, edgeStyles);
        } else if (ast instanceof ProcedureDivision1) {
            SentenceList sentence = ((ProcedureDivision1) ast).getParagraphs().getSentenceList();
            processDefaultRootNodes(sentence, nodeInfo, v_Nodes, filePath, startLine, hasParents, isUserEnabledEmptyNodes, edgeStyles);
        } else if (ast instanceof SectionHeaderParagraph) {
            nodeInfo.setType(NodeType.SECTION.toString());
            SentenceList sentence = ((SectionHeaderParagraph) ast).getParagraphs().getSentenceList();
            processDefaultRootNodes(sentence, nodeInfo, v_Nodes, filePath, startLine, hasParents, isUserEnabledEmptyNodes, edgeStyles);
        } else {
            nodeInfo.setType(NodeType.PARAGRAPH.toString());
            int endline = ast.getRightIToken().getEndLine();
            boolean isRootNode = !hasParents.contains(nodeInfo.getNodeUuid());
            ProgramControlFlowHandler.Node node = new ProgramControlFlowHandler.Node(nodeInfo, isRootNode,
                    startLine, endline, filePath);
            node.setEdgeStyles(edgeStyles);
            v_Nodes.add(node);
        }
    }

    private static void processDefaultRootNodes(SentenceList sentenceList, ProgramControlFlowHandler.NodeInfo nodeInfo, 
            List<ProgramControlFlowHandler.Node> v_Nodes, String filePath, int startLine, 
            Set<UUID> hasParents, boolean isUserEnabledEmptyNodes, Map<String, ControlFlowEdge> edgeStyles) {
        // When empty nodes are hidden, an empty procedure division or section gets no vertex. One
        // of its targets is taken out of hasParents so it can show as a root; with several
        // targets, the pick follows HashSet order. With no outgoing arc nothing is taken out. It only
        // affects targets built later in the node loop, since root status is read when each vertex
        // is made.
        if ((sentenceList == null || sentenceList.size() == 0) && !isUserEnabledEmptyNodes) {
            // the empty node is skipped, so its first target is removed from the
            // hasParents set so that it can be set to root node later
            Set<UUID> targets = nodeInfo.getNodeArcs().get(nodeInfo.getNodeUuid());
            if (targets != null && !targets.isEmpty()) {
                hasParents.remove(targets.toArray()[0]);
            }
            return;
        }
        // Else make the node
        int endline = sentenceList != null ? sentenceList.getRightIToken().getEndLine() : startLine;
        boolean isRootNode = !hasParents.contains(nodeInfo.getNodeUuid());
        ProgramControlFlowHandler.Node node = new ProgramControlFlowHandler.Node(nodeInfo, isRootNode, 
                startLine, endline, filePath);
        node.setEdgeStyles(edgeStyles);
        v_Nodes.add(node);
    }

    class UUIDGenerator {
        /**
         * Created lazily and shared by every build in the process, so the same uri and node id
         * keep the same random UUID across requests.
         */
        static Map<String, UUID> UuidMap;

        private UUIDGenerator() {
            throw new IllegalStateException("UUIDGenerator should not be instantiated");
        }

        public static UUID getUUID(String str) {
            if (UuidMap == null) {
                UuidMap = new HashMap<>();
            }
            return UuidMap.computeIfAbsent(str, k -> UUID.randomUUID());
        }
    }
}
