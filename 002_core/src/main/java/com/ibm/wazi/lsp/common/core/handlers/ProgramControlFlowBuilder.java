package com.ibm.wazi.lsp.common.core.handlers;

import lpg.runtime.IAst;

/**
 * Builder for generating control flow nodes from Asts.
 */
public interface ProgramControlFlowBuilder
{
    /**
     * Generates the list of nodes from the given Ast.
     * 
     * @param ast
     *            the input Ast
     * @param includeExitNodes
     *            true if exit nodes should be added during generation
     * @return the control flow nodes
     */
    ProgramControlFlowHandler.Nodes generate(IAst ast, boolean includeExitNodes, boolean includeEmptyNodes);
}
