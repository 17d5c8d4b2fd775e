/*
 * Stand-in for a node of the PL/I outline: its label, line and statement type, its parent, its
 * children and the next node at its level.
 */
package com.ibm.ftt.common.language.pl1.outline;

import java.util.ArrayList;
import java.util.List;

public class Pl1ParseNode {

	private final Pl1ParseNode parent;
	private final String label;
	private final int line;
	private final int statementType;
	private final List<Pl1ParseNode> children = new ArrayList<>();
	private Pl1ParseNode next;

	public Pl1ParseNode(Pl1ParseNode parent, String label, int line, int statementType) {
		this.parent = parent;
		this.label = label;
		this.line = line;
		this.statementType = statementType;
	}

	public Pl1ParseNode getParent() {
		return parent;
	}

	public List<Pl1ParseNode> getChildren() {
		return children;
	}

	public void addChild(Pl1ParseNode child) {
		children.add(child);
	}

	public Pl1ParseNode getNext() {
		return next;
	}

	public String getLabel() {
		return label;
	}

	public int getLine() {
		return line;
	}

	public int getStatementType() {
		return statementType;
	}
}
