/*
 * Working replacement: a node of the COBOL outline (division, section, paragraph or data item)
 * with its lines, its parent, its children and its next sibling.
 */
package com.ibm.ftt.common.language.cobol.outline;

import java.util.ArrayList;
import java.util.List;

public class CobolParseNode {

	public static final int DIVISION = 2;
	public static final int SECTION = 3;
	public static final int PARAGRAPH = 6;
	public static final int DATA_ITEM = 8;

	private final int statementType;
	private final String label;
	private final String modelName;
	private final int levelValue;
	private final int line;
	private int endline;
	private CobolParseNode parent;
	private CobolParseNode next;
	private final List<CobolParseNode> children = new ArrayList<>();

	public CobolParseNode(int statementType, String label, String modelName, int levelValue, int line) {
		this.statementType = statementType;
		this.label = label;
		this.modelName = modelName;
		this.levelValue = levelValue;
		this.line = line;
	}

	/** Makes the node the last child of this one and the next sibling of the child before it. */
	public void addChild(CobolParseNode child) {
		if (!children.isEmpty()) {
			children.get(children.size() - 1).next = child;
		}
		child.parent = this;
		children.add(child);
	}

	public CobolParseNode getParent() {
		return parent;
	}

	public List<CobolParseNode> getChildren() {
		return children;
	}

	public CobolParseNode getNext() {
		return next;
	}

	void setNext(CobolParseNode next) {
		this.next = next;
	}

	public String getLabel() {
		return label;
	}

	/** One-based line of the node's header. */
	public int getLine() {
		return line;
	}

	/** One-based last line of code that belongs to the node. */
	public int getEndline() {
		return endline;
	}

	void setEndline(int endline) {
		this.endline = endline;
	}

	public int getStatementType() {
		return statementType;
	}

	/** The division or section keyword (DATA, WORKING-STORAGE, ...) or the section's name. */
	public String getModelName() {
		return modelName;
	}

	public int getLevelValue() {
		return levelValue;
	}
}
