/*
 * Working replacement: iterates the tokens of an lpg token stream that start within an offset
 * range, leaving out the stream's leading bad token and its final end-of-file token.
 */
package com.ibm.systemz.common.editor.parse;

import java.util.Iterator;
import java.util.NoSuchElementException;

import lpg.runtime.IPrsStream;
import lpg.runtime.IToken;

public class CustomTokenIterator implements Iterator<IToken> {

	private final int endOffset;
	private final IPrsStream stream;
	private final int last;
	private int next;

	public CustomTokenIterator(int startOffset, int endOffset, IPrsStream stream) {
		this.endOffset = endOffset;
		this.stream = stream;
		this.last = stream.getSize() - 2;
		int i = 1;
		while (i <= last && stream.getIToken(i).getStartOffset() < startOffset) {
			i++;
		}
		this.next = i;
	}

	@Override
	public boolean hasNext() {
		return next <= last && stream.getIToken(next).getStartOffset() <= endOffset;
	}

	@Override
	public IToken next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return stream.getIToken(next++);
	}
}
