package com.ibm.wazi.lsp.common.core.handlers;

import com.google.gson.annotations.SerializedName;
import com.ibm.dmh.controlFlow.DmhProgramControlFlowNode;
import com.ibm.wazi.lsp.common.core.lsp.ControlFlowEdge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lpg.runtime.IAst;

/**
 * Handles the serialization of CFN nodes to the DMH-object format.
 */
public class ProgramControlFlowHandler
{
    private ProgramControlFlowHandler()
    {
        // Throwing keeps reflective instantiation from creating instances; the class is only used
        // through static methods.
        throw new IllegalStateException("Handler should not be instantiated"); //$NON-NLS-1$
    }

    /**
     * Generates the list of DMH-JSON -based nodes from the given Ast by delegating to the given builder.
     * 
     * @param ast
     *            the Ast
     * @param includeExitNodes
     *            true if exit nodes should be added during generation
     * @param builder
     *            the builder
     * @return the control flow nodes
     */
    public static Nodes generate(IAst ast, boolean includeExitNodes, boolean includeEmptyNodes,
            ProgramControlFlowBuilder builder)
    {
        // This only delegates, so the builder alone decides which nodes, exit nodes and empty
        // nodes appear.
        return builder.generate(ast, includeExitNodes, includeEmptyNodes);
    }

    /**
     * The data class for the list of control flow nodes.
     */
    public static class Nodes
    {
        /**
         * This starts as an empty mutable list. getNodes returns it directly, and setNodes keeps
         * the given reference without copying.
         */
        List<Node> nodes = new ArrayList<>();

        public Nodes()
        {
            super();
        }

        public List<Node> getNodes()
        {
            return nodes;
        }

        public void setNodes(List<Node> nodes)
        {
            this.nodes = nodes;
        }
    }

    /**
     * The data class for a single control flow node that is serialized to the file format
     */
    public static class Node
    {
        /** name of node */
        protected String name;

        /** uuid of node */
        protected UUID id;

        /** whether the node is an entry node */
        @SerializedName("entry_node")
        protected boolean entryNode;

        /** whether the node is an exit node */
        @SerializedName("exit_node")
        protected boolean exitNode;

        /** child nodes of this node */
        protected Set<UUID> descendants;

        /** starting line */
        @SerializedName("start_line")
        protected int startLine;

        /** end line */
        @SerializedName("end_line")
        protected int endLine;

        /** source file uri */
        protected String uri;

        /** node type */
        protected String type;

        /** edge styles */
        @SerializedName("edge_styles")
        protected Map<String, ControlFlowEdge> edgeStyles;

        public Node(NodeInfo nodeInfo, boolean entryNode, int startLine, int endLine, String uri)
        {
            name = nodeInfo.getNode().getLabel();
            id = nodeInfo.getNodeUuid();
            this.entryNode = entryNode;
            exitNode = nodeInfo.getNode().isExitNode();
            // The descendants are the arc set stored under this node's own UUID. This is the same
            // set instance, not a copy, and it is null when the map has no entry for the UUID.
            this.descendants = nodeInfo.getNodeArcs().get(nodeInfo.getNodeUuid());
            this.startLine = startLine;
            this.endLine = endLine;
            this.uri = uri;
            this.type = nodeInfo.getType();
            // Edge styles always start empty and mutable, for the caller to fill in afterwards.
            this.edgeStyles = new HashMap<>();
        }

        public Map<String, ControlFlowEdge> getEdgeStyles()
        {
            return edgeStyles;
        }

        public void setEdgeStyles(Map<String, ControlFlowEdge> edgeStyles)
        {
            this.edgeStyles = edgeStyles;
        }
    }

    /**
     * This holds the inputs the Node constructor reads: the DMH node, its UUID, the arc map shared
     * by all nodes, and the type string.
     */
    public static class NodeInfo
    {
        private DmhProgramControlFlowNode node;

        private UUID nodeUuid;

        private Map<UUID, Set<UUID>> nodeArcs;

        private String type;

        public NodeInfo(DmhProgramControlFlowNode node, UUID nodeUuid, Map<UUID, Set<UUID>> nodeArcs, String type)
        {
            setNode(node);
            setNodeUuid(nodeUuid);
            setNodeArcs(nodeArcs);
            setType(type);
        }

        public DmhProgramControlFlowNode getNode()
        {
            return node;
        }

        public void setNode(DmhProgramControlFlowNode node)
        {
            this.node = node;
        }

        public Map<UUID, Set<UUID>> getNodeArcs()
        {
            return nodeArcs;
        }

        public void setNodeArcs(Map<UUID, Set<UUID>> nodeArcs)
        {
            this.nodeArcs = nodeArcs;
        }

        public UUID getNodeUuid()
        {
            return nodeUuid;
        }

        public void setNodeUuid(UUID nodeUuid)
        {
            this.nodeUuid = nodeUuid;
        }

        public String getType()
        {
            return type;
        }

        public void setType(String type)
        {
            this.type = type;
        }

    }

}
