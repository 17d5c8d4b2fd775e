/*
 * An immutable value holding an include target's name and optional library, plus the source ranges
 * of each. getRange merges them into the span that an editor would highlight.
 */
package com.ibm.wazi.lsp.rexx.core.parser;

import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

/**
 * Include Location
 *
 */
public class IncludeLocation {

	private final String name;
	private final String library;
	private final Range nameRange;
	private final Range libraryRange;

	public IncludeLocation(final String name, final String library,
			final Range nameRange, final Range libraryRange) {
		this.name = name;
		this.library = library;
		this.nameRange = nameRange;
		this.libraryRange = libraryRange;
	}

	public String getName() {
		return this.name;
	}

	public String getLibrary() {
		return this.library;
	}

	public Range getNameRange() {
		return this.nameRange;
	}

	public Range getLibraryRange() {
		return this.libraryRange;
	}

	/**
	 * With both ranges, the result spans "LIBRARY(NAME)": for library (0,10)-(0,17) and name
	 * (0,18)-(0,24), it is (0,10)-(0,25).
	 */
	public Range getRange() {
		Range range;
		if ((this.nameRange != null) && (this.libraryRange != null)) {
			// LIBRARY(NAME)
			final Position nameEnd = this.nameRange.getEnd();
			final Position end = new Position(
					nameEnd.getLine(),
					nameEnd.getCharacter() + 1); // ')'
			// A library without a name falls through to the empty Range below.
			range = new Range(this.libraryRange.getStart(), end);
		} else if (this.nameRange != null) {
			range = this.nameRange;
		} else {
			// Something went wrong
			range = new Range();
		}
		return range;
	}

}
