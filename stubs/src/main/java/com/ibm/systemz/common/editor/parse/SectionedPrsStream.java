/*
 * Plain stand-in for the token stream of a sectioned source (an lpg token stream) with the
 * streams of its included sources as children. The stand-in lexer includes nothing, so a stream
 * has no children and no parent.
 */
package com.ibm.systemz.common.editor.parse;

import java.util.ArrayList;
import java.util.List;

import lpg.runtime.ILexStream;
import lpg.runtime.PrsStream;

public class SectionedPrsStream<T> extends PrsStream {

	private final ArrayList<SectionedPrsStream<?>> children = new ArrayList<>();

	public SectionedPrsStream(ILexStream lexStream) {
		super(lexStream);
	}

	/**
	 * The streams of all included sources, nested ones too.
	 */
	public List<SectionedPrsStream<?>> getAllChildrenPrsStreams() {
		return new ArrayList<>();
	}

	public ArrayList<?> getChildren() {
		return children;
	}

	public SectionedPrsStream<?> getParent() {
		return null;
	}
}
