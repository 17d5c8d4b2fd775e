/*
 * Stand-in for a node of the PL/I outline: its label, line and statement type, its parent, its
 * children and the next node at its level. The stand-in outline parser gives no node, so nothing
 * creates one; it has no label, line, type, parent or next node, only the children added to it.
 */
package com.ibm.ftt.common.language.pl1.outline;

import java.util.ArrayList;
import java.util.List;

public class Pl1ParseNode {

	private final List<Pl1ParseNode> children = new ArrayList<>();

	public Pl1ParseNode getParent() {
		return null;
	}

	public List<Pl1ParseNode> getChildren() {
		return children;
	}

	public void addChild(Pl1ParseNode child) {
		children.add(child);
	}

	public Pl1ParseNode getNext() {
		return null;
	}

	public String getLabel() {
		return null;
	}

	public int getLine() {
		return 0;
	}

	public int getStatementType() {
		return 0;
	}
}
