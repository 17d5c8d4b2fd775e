package com.ibm.wazi.lsp.rexx.core.parser;

import com.ibm.wazi.lsp.rexx.grammar.RexxParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.antlr.v4.runtime.tree.TerminalNode;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

/**
 * Utility class adapting the member of a REXX include statement into an
 * include location.
 */
public class IncludeDocumentAdapter {
	/**
	 * The whole text must match "library(member)", with both names non-empty and in any case.
	 * Names may use letters, digits and the listed symbol characters.
	 */
	private static final Pattern LIBRARY_MEMBER_PATTERN = Pattern.compile("^([a-z0-9@#$\u00a2!?_]+)\\(([a-z0-9@#$\u00a2!?_]+)\\)$", Pattern.CASE_INSENSITIVE);

	/**
	 * Static helpers only; construction always throws.
	 */
	private IncludeDocumentAdapter() {
		throw new IllegalStateException();
	}

	/**
	 * Decompose the body of an `Include_statementContext` into its library and
	 * file segments.
	 *
	 * <p>This attempts to find sub-ranges in the initial STMT_INCLUDE_MEMBER range for the
	 * library and file segments. For example, for:
	 *
	 * <p><code>%include another_library(some_other_file)</code></p>
	 *
	 * <p>File resolves to the <code>some_other_file</code> segment, while Library
	 * resolves to the <code>another_library</code> segment.</p>
	 *
	 * <p>When present, (possibly-mixed case) Library and File segments are returned verbatim.</p>
	 *
	 * <p>When the member has no parentheses, it is returned verbatim as the File segment.</p>
	 *
	 * @param ctx The proposed `Include_statementContext`.
	 * @return The collated <pre>Library(File)</pre> adapter.
	 */
	public static IncludeLocation createLocation(RexxParser.Include_statementContext ctx) {
		var includeBody = ctx.STMT_INCLUDE_MEMBER();
		// With no member token, every field of the location is null.
		if (includeBody == null) {
			return new IncludeLocation(null, null, null, null);
		}

		final var text = includeBody.getText();
		final var fullRange = NodeRangeUtility.getRange(includeBody);

		// The ranges assume the member sits on one line, and match offsets are added to its start
		// column. Example: "LIB(FILE)" starting at column 9 gives library 9..12 and file 13..17.
		final var startCharacter = fullRange.getStart().getCharacter();
		final var matcher = LIBRARY_MEMBER_PATTERN.matcher(text);
		if (matcher.matches()) {
			Range libraryRange = subRange(fullRange, startCharacter + matcher.start(1), startCharacter + matcher.end(1));
			Range fileRange = subRange(fullRange, startCharacter + matcher.start(2), startCharacter + matcher.end(2));
			// The constructor takes the file before the library.
			return new IncludeLocation(matcher.group(2), matcher.group(1), fileRange, libraryRange);
		} else if (!text.contains("(") && !text.contains(")")) {
			return new IncludeLocation(text, null, fullRange, null);
		}

		return new IncludeLocation(null, null, null, null);
	}

	/**
	 * Create a subset <code>Range</code> from an original <code>Range</code> given
	 * a begin/end character position.
	 *
	 * @param range A single dimension <code>Range</code>.
	 * @param beginCharacter The begin character of the proposed sub-range.
	 * @param endCharacter The end character of the proposed sub-range.
	 * @return A new <code>Range</code> which is a sub-set of <code>range</code>.
	 */
	private static Range subRange(Range range, int beginCharacter, int endCharacter) {
		// Only the start line of the given range is used for both ends.
		final int line = range.getStart().getLine();
		return new Range(new Position(line, beginCharacter), new Position(line, endCharacter));
	}
}
