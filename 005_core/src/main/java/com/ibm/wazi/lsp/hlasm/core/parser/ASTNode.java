/*
 * Tree node that records its parent, start and end positions, child nodes in insertion order, and
 * an optional document URI. Nodes are built with a fixed parent and linked downward by add, and
 * the end position can be filled in later. Range and position checks use the positions as they
 * stand.
 */
package com.ibm.wazi.lsp.hlasm.core.parser;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

public class ASTNode {

    public final ASTNode parent;
    public Position start;
    public Position end;
    public List<ASTNode> children;
    private String uri;

    public ASTNode(ASTNode parent) {
        // The constructor does not put this node into the parent's children list, so callers must
        // also call add on the parent.
        this.parent = parent;

        children = new ArrayList<>();
    }

    public ASTNode(ASTNode parent, Position start) {
        this.parent = parent;
        this.start = start;

        children = new ArrayList<>();
    }

    public ASTNode(ASTNode parent, Position start, Position end) {
        this.parent = parent;
        this.start = start;
        this.end = end;

        children = new ArrayList<>();
    }


    public ASTNode(final ASTNode parent, Range range) {
        this.parent = parent;
        this.start = range.getStart();
        this.end = range.getEnd();
        this.children = new ArrayList<>();
    }

    /**
     * Null children are skipped silently, and adding the same node twice stores it twice.
     */
    public void add(ASTNode child) {
        if (child == null) {
            return;
        }
        children.add(child);
    }

    /**
     * Until this is called, getRange returns a zero-width range and containsPosition returns
     * false.
     */
    public void addEndPosition(Position end) {
        this.end = end;
    }

    public Range getRange() {
        if (end == null) {
            // For example, start (3,5) with no end gives the range (3,5)-(3,5).
            return new Range(start, start);
        }
        return new Range(start, end);
    }

    public int getLine() {
        // Throws NullPointerException on a node built without a start position.
        return start.getLine();
    }

    /**
     * Both bounds are inclusive. With start (2,4) and end (5,1), the position (2,3) is outside,
     * (3,0) is inside, (5,1) is inside and (5,2) is outside.
     */
    public boolean containsPosition(Position p) {
        if (start == null || end == null) {
            return false;
        }

        if (p.getLine() == start.getLine() && p.getLine() == end.getLine()) {
            if (p.getCharacter() >= start.getCharacter() && p.getCharacter() <= end.getCharacter()) {
                return true;
            }
            return false;
        } else if (p.getLine() == start.getLine() && p.getLine() < end.getLine()) {
            if (p.getCharacter() >= start.getCharacter()) {
                return true;
            }
            return false;
        } else if (p.getLine() > start.getLine() && p.getLine() == end.getLine()) {
            if (p.getCharacter() <= end.getCharacter()) {
                return true;
            }
            return false;
        } else if (p.getLine() > start.getLine() && p.getLine() < end.getLine()) {
            return true;
        }
        return false;

    }

    public List<ASTNode> getChildren() {
        // Returns the live list, so changes made through it alter this node.
        return this.children;
    }

    public ASTNode get(int i) {
        return children.get(i);
    }

    public void setURI(String uri) {
        this.uri = uri;
    }

    public String getURI() {
        return uri;
    }

}
