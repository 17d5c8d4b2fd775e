package com.ibm.wazi.lsp.common.core.lsp;

import org.eclipse.lsp4j.Position;

/**
 * One semantic token of a document: its start and end position, its type index in the legend and
 * its modifier bit set. SemanticTokensProcessor turns these into the LSP encoding.
 */
public class SemanticTokenReference implements Comparable<SemanticTokenReference> {

	private final Position start;
	private final Position end;
	private final int type;
	private final int modifier;

	public SemanticTokenReference(Position start, Position end, int type, int modifier) {
		this.start = start;
		this.end = end;
		this.type = type;
		this.modifier = modifier;
	}

	public Position getStart() {
		return start;
	}

	public Position getEnd() {
		return end;
	}

	public int getType() {
		return type;
	}

	public int getModifier() {
		return modifier;
	}

	/**
	 * @return the length of a token on one line, or -1 for a token that spans several lines
	 */
	public int getLength() {
		if (start.getLine() != end.getLine()) {
			return -1;
		}
		return end.getCharacter() - start.getCharacter();
	}

	/**
	 * Orders references by start position (line, then character), the order the LSP encoding
	 * needs.
	 */
	@Override
	public int compareTo(SemanticTokenReference other) {
		int byLine = Integer.compare(start.getLine(), other.start.getLine());
		return byLine != 0 ? byLine : Integer.compare(start.getCharacter(), other.start.getCharacter());
	}
}
