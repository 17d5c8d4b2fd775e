/*
 * Working replacement for the COBOL outline parser: reads fixed-format COBOL text (sequence area
 * in columns 1-6, indicator in column 7, code in columns 8-72) and gives its outline: the
 * divisions, under them their sections, under those the paragraphs of the procedure division and
 * the level-numbered data items of the data division, nested by level number (88 under the item
 * before it; 01, 66 and 77 under the section). Comment lines are skipped.
 */
package com.ibm.ftt.common.language.cobol.outline;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

public class CobolOutlineParserDelegate {

	/** The top-level nodes (divisions), linked as siblings. */
	public CobolParseNode[] parse(String text) {
		List<CobolParseNode> roots = new ArrayList<>();
		Deque<CobolParseNode> open = new ArrayDeque<>();
		String[] lines = text.split("\r\n|\r|\n", -1);
		int lastCodeLine = 0;
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (line.length() > 6 && (line.charAt(6) == '*' || line.charAt(6) == '/')) {
				continue;
			}
			String code = line.length() > 7 ? line.substring(7, Math.min(line.length(), 72)) : "";
			String trimmed = code.trim();
			if (trimmed.isEmpty()) {
				continue;
			}
			CobolParseNode node = node(trimmed.split("\\s+"), code, open, i + 1);
			if (node != null) {
				CobolParseNode parent = parentOf(node, open, lastCodeLine);
				if (parent == null) {
					if (!roots.isEmpty()) {
						roots.get(roots.size() - 1).setNext(node);
					}
					roots.add(node);
				} else {
					parent.addChild(node);
				}
				open.push(node);
			}
			lastCodeLine = i + 1;
		}
		while (!open.isEmpty()) {
			open.pop().setEndline(lastCodeLine);
		}
		return roots.toArray(new CobolParseNode[0]);
	}

	/** The node a line starts, or null. */
	private static CobolParseNode node(String[] raw, String code, Deque<CobolParseNode> open, int lineNo) {
		String[] words = String.join(" ", raw).toUpperCase(Locale.ROOT).split(" ");
		if (words.length >= 2 && name(words[1]).equals("DIVISION")) {
			return new CobolParseNode(CobolParseNode.DIVISION, words[0] + " DIVISION", words[0], 0, lineNo);
		}
		CobolParseNode division = open.isEmpty() ? null : open.getLast();
		if (division == null) {
			return null;
		}
		if (words.length >= 2 && name(words[1]).equals("SECTION")) {
			return new CobolParseNode(CobolParseNode.SECTION, words[0] + " SECTION", words[0], 0, lineNo);
		}
		if (division.getModelName().equals("DATA") && words.length >= 2 && words[0].matches("\\d{1,2}")) {
			String name = name(raw[1]);
			return new CobolParseNode(CobolParseNode.DATA_ITEM, name, name, Integer.parseInt(words[0]), lineNo);
		}
		if (division.getModelName().equals("PROCEDURE") && words.length == 1 && words[0].endsWith(".")
				&& code.charAt(0) != ' ' && words[0].length() > 1) {
			String name = name(raw[0]);
			return new CobolParseNode(CobolParseNode.PARAGRAPH, name, name, 0, lineNo);
		}
		return null;
	}

	/**
	 * Closes the open nodes that the new node ends (their last line is the code line before it) and
	 * gives the open node that contains it.
	 */
	private static CobolParseNode parentOf(CobolParseNode node, Deque<CobolParseNode> open, int lastCodeLine) {
		while (!open.isEmpty() && !contains(open.peek(), node)) {
			open.pop().setEndline(lastCodeLine);
		}
		return open.peek();
	}

	private static boolean contains(CobolParseNode outer, CobolParseNode node) {
		switch (node.getStatementType()) {
		case CobolParseNode.DIVISION:
			return false;
		case CobolParseNode.SECTION:
			return outer.getStatementType() == CobolParseNode.DIVISION;
		case CobolParseNode.PARAGRAPH:
			return outer.getStatementType() == CobolParseNode.DIVISION
					|| outer.getStatementType() == CobolParseNode.SECTION;
		default:
			if (outer.getStatementType() != CobolParseNode.DATA_ITEM) {
				return true;
			}
			int level = node.getLevelValue();
			int outerLevel = outer.getLevelValue();
			if (level == 88) {
				return outerLevel != 88;
			}
			return level != 1 && level != 66 && level != 77 && outerLevel < level && outerLevel != 88
					&& outerLevel != 66 && outerLevel != 77;
		}
	}

	/** The word without its closing period. */
	private static String name(String word) {
		return word.endsWith(".") ? word.substring(0, word.length() - 1) : word;
	}
}
