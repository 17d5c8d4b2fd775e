/*
 * Plain stand-in for the lex stream of a sectioned source: the characters of the source (an lpg
 * lex stream) with the right margin of its source area. It classifies no character.
 */
package com.ibm.systemz.common.editor.parse;

import java.io.IOException;

import lpg.runtime.LpgLexStream;

public class SectionedLpgLexStream<T> extends LpgLexStream {

	/**
	 * One past the last column of the source area (columns 1 to 72 give 73).
	 */
	private int marginR = 73;

	public SectionedLpgLexStream(char[] inputChars, String filename, int tab) {
		super(inputChars, filename, tab);
	}

	public SectionedLpgLexStream(String filename, int tab) throws IOException {
		super(filename, tab);
	}

	public int getMarginR() {
		return marginR;
	}

	public void setMarginR(int marginR) {
		this.marginR = marginR;
	}

	@Override
	public int getKind(int i) {
		return 0;
	}

	@Override
	public String[] orderedExportedSymbols() {
		return new String[0];
	}
}
