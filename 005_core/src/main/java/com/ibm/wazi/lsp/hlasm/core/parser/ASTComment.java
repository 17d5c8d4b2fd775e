/*
 * Defines a tree node type spanning start to end positions under a given parent node.
 */
package com.ibm.wazi.lsp.hlasm.core.parser;

import java.util.ArrayList;

import org.eclipse.lsp4j.Position;

public class ASTComment extends ASTNode {
    public ASTComment(ASTNode parent, Position start, Position end) {
        super(parent, start, end);
        // Gives each new node its own empty, growable child list.
        children = new ArrayList<>();
    }
}
