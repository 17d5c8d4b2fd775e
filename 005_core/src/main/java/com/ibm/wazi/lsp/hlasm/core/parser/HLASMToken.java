package com.ibm.wazi.lsp.hlasm.core.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

/**
 * A span of source text with its range, classified by its start column, its index on the line and
 * the line sets held by the tokenizer.
 */
public class HLASMToken {
	private HLASMTokenizer parent;
	private String token;
	private final int tokenInLine;
	private Range range;
	private final boolean inContinuationLine;
	private boolean inCommentLine;
	private final boolean spaceContinuationWarning;
	private TokenType type;
	private boolean embedded;

	/**
	 * Creates new instance of HLASMToken
	 * 
	 * @param parent
	 * @param token
	 * @param tokenInLine
	 * @param range
	 */
	public HLASMToken(HLASMTokenizer parent, String token, int tokenInLine, Range range) {
		this.parent = parent;
		this.token = token;
		this.tokenInLine = tokenInLine;
		this.range = range;
		// Both line flags are looked up by getLine(), the end line, so a token that spans lines is
		// classified by its last line. They must be set before determineType, which reads them.
		this.inContinuationLine = parent.getContinuationLineSet()
				.contains(this.getLine());
		this.inCommentLine = parent.getCommentLineSet().contains(this.getLine());
		this.spaceContinuationWarning = this.inContinuationLine && this.checkIsSpaceContinuationWarning();

		this.determineType();

		this.embedded = false;
	}

	/**
	 * Order matters: a comment indicator in column 0 must win over SYMBOL, and MACRO and MEND must
	 * be tested before the general OPERATION case, since both also satisfy isOperation.
	 */
	public void determineType() {
		if (this.isComment() || this.isCommentIndicator()) {
			this.setType(TokenType.COMMENT);
		} else if (this.isSymbol()) {
			this.setType(TokenType.SYMBOL);
		} else if (this.isMacro()) {
			this.setType(TokenType.MACRO);
		} else if (this.isMacroEnd()) {
			this.setType(TokenType.MACRO_END);
		} else if (this.isOperation()) {
			this.setType(TokenType.OPERATION);
		} else if (this.isOperands()) {
			this.setType(TokenType.OPERAND);
		} else {
			this.setType(TokenType.UNKNOWN);
		}
	}

	private boolean isSymbol() {
		// A symbol is anything starting at index 0 on a line that is neither a continuation nor a
		// comment indicator.
		if (!this.isCommentIndicator() && !this.inContinuationLine && this.getStart().getCharacter() == 0) {
			return true;
		}
		return false;
	}

	private boolean isOperation() {
		if (this.range.getStart().getCharacter() > HLASMConstants.CONTINUATION_INDICATOR) {
			return false;
		}
		// With a symbol, index 0 is the symbol, 1 the operation and 2 the operands. Without one, 0
		// is the operation and 1 the operands. !isOperands keeps index 1 from counting as an
		// operation on a line without a symbol.
		if (!this.inContinuationLine && !this.inCommentLine && !this.isSymbol() && !this.isOperands()
				&& this.tokenInLine <= 1) {
			return true;
		}
		return false;
	}

	private boolean isMacro() {
		if (this.range.getStart().getCharacter() > HLASMConstants.CONTINUATION_INDICATOR) {
			return false;
		}
		// Only the all-upper and all-lower spellings match, so "Macro" is a plain operation.
		if (this.isOperation() && (this.token.equals("MACRO") || this.token.equals("macro"))) {
			return true;
		}
		return false;
	}

	private boolean isMacroEnd() {
		if (this.range.getStart().getCharacter() > HLASMConstants.CONTINUATION_INDICATOR) {
			return false;
		}
		if (this.isOperation() && (this.token.equals("MEND") || this.token.contentEquals("mend"))) {
			return true;
		}
		return false;
	}

	private boolean isOperands() {
		if (this.range.getStart().getCharacter() > HLASMConstants.CONTINUATION_INDICATOR) {
			return false;
		}
		if (this.inContinuationLine) {
			// On a continuation line, an operand starts at index 15 (column 16) or spans more than
			// one line. Any other single-line token is not an operand.
			if (this.range.getStart().getCharacter() != HLASMConstants.CONTINUE_COL
					&& this.range.getStart().getLine() == this.range.getEnd().getLine()) {
				return false;
			}
			return true;
		} else {
			return this.lineHasSymbol()
					? (!this.inCommentLine && !this.isSymbol() && this.tokenInLine == 2)
					: (!this.inCommentLine && !this.isSymbol() && this.tokenInLine == 1);
		}
	}

	private boolean isComment() {
		// Anything that fits no other role is a comment. So is single-line text on a continuation
		// line that starts past index 15.
		if (this.inCommentLine || (!this.isSymbol() && !this.isOperation() && !this.isOperands())
				|| (this.inContinuationLine && (this.getStart().getCharacter() > HLASMConstants.CONTINUE_COL)
						&& this.range.getStart().getLine() == this.range.getEnd().getLine())) {
			return true;
		}
		return false;
	}

	public boolean lineHasSymbol() {
		return this.parent.getSymbolLineSet().contains(this.getLine());
	}

	public boolean isContinuationIndicator() {
		// True for a token that starts at or before index 71 and ends after it.
		if (this.range.getEnd().getCharacter() > HLASMConstants.CONTINUATION_INDICATOR && this.range.getStart().getCharacter() <= HLASMConstants.CONTINUATION_INDICATOR) {
			return true;
		}
		return false;
	}

	private boolean checkIsSpaceContinuationWarning() {
		// Only lines after the first are checked. Text joined with a different separator stays in
		// one piece and never warns.
		String[] lines = this.token.split(System.lineSeparator());

		if (lines.length > 1) {
			for (int i = 1; i < lines.length; i++) {
				String s = lines[i];
				// columns before the continue column (16) must be blank
				if (!s.substring(0, Integer.min(HLASMConstants.CONTINUE_COL, s.length())).isBlank()) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	public boolean isCommentIndicator() {
		// StringUtils.substring clamps the end, so a one-character token such as "." is compared
		// as "." and does not match ".*".
		if (this.getStart().getCharacter() == 0
				&& (StringUtils.substring(this.token, 0, 1).contentEquals("*")
						|| StringUtils.substring(this.token, 0, 2).contentEquals(".*"))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Commas come back as their own tokens. Ranges are laid end to end from this token's start,
	 * e.g. "A,B" at column 10 gives 10-11, 11-12 and 12-13.
	 */
	public List<HLASMToken> getOperands() {
		String[] split = this.splitOperands();
		List<HLASMToken> operands = new ArrayList<>();

		int linenumber = this.range.getStart().getLine();
		int column = this.range.getStart().getCharacter();

		for (String operand : split) {
			if (operand.contains(System.lineSeparator())) {
				// If there are multiple lines in the operand, most notably a space continuation
				HLASMToken operandToken = this.handleMultiLineOperand(operand, linenumber, column);
				operands.add(operandToken);
				// The next operand continues from where the multi-line one ended.
				column = operandToken.getRange().getEnd().getCharacter();
				linenumber = operandToken.getRange().getEnd().getLine();
			} else {
				Position start = new Position(linenumber, column);
				Position end = new Position(linenumber, column + operand.length());
				Range operandRange = new Range(start, end);

				HLASMToken operandToken = new HLASMToken(this.parent, operand, this.tokenInLine, operandRange);
				operands.add(operandToken);
				column += operand.length();
			}
		}

		return operands;
	}

	/**
	 * Special method to handle multi-line operands.
	 * <p>
	 * Our parser normally parses all operands into one string. Sometimes this is
	 * multiple lines if the line is a space continuation. As such its range is
	 * incorrect when being sent over to the language client.
	 * <p>
	 * This returns a new HLASMToken with the correct range based on the parsed
	 * string.
	 * 
	 * @param operand
	 * @param linenumber
	 * @param column
	 * @return a new HLASMToken with a range based on the multi-line operand
	 */
	private HLASMToken handleMultiLineOperand(String operand, int linenumber, int column) {
		// split drops trailing empty pieces, so numLines can exceed lines.length. With "\n" as
		// separator, "A\n B" gives 1 and 2, ending at (line+1, 2). "A\n\n" gives 2 and 1, ending
		// at (line+1, 0).
		int numLines = StringUtils.countMatches(operand, System.lineSeparator());
		String[] lines = operand.split(System.lineSeparator());
		int lastLineLength = lines[lines.length - 1].length();

		Position start = new Position(linenumber, column);
		linenumber += Integer.max(numLines, lines.length) - 1;

		Position end;

		// There is a special case where the last line contains a new line character only
		// Trim off it's leading spaces that cause offset range
		if (numLines > lines.length) {
			end = new Position(linenumber, 0);
		} else {
			// In this case, the last line contains more than just a new line character
			// Add in it's length to the offset range
			end = new Position(linenumber, lastLineLength);
		}
		Range operandRange = new Range(start, end);
		return new HLASMToken(this.parent, operand, this.tokenInLine, operandRange);
	}

	/**
	 * The order per character matters. The quote reset and remark state are set first. Parenthesis
	 * depth and the quote toggle are updated last, so each character is judged by the state before
	 * it.
	 */
	private String[] splitOperands() {
		StringBuilder builder = new StringBuilder();
		ArrayList<String> operands = new ArrayList<>();

		SplitState state = new SplitState();

		for (char c : this.token.toCharArray()) {
			this.checkAndResetQuoteState(builder, state);
			this.updateCommentAndLineState(c, state);

			// Process the character
			this.processCharacter(c, builder, operands, state);
			this.handleNewline(c, builder, state);

			// Update parentheses level
			state.parenLevel = this.checkForParens(state.parenLevel, c, state.inQuote);
			// Toggle quote state for single quotes
			if (c == '\'' && !state.inComment) {
				state.inQuote = !state.inQuote;
			}
		}
		// Add the last operand
		if (!builder.toString().isBlank()) {
			operands.add(builder.toString());
		}

		return operands.toArray(new String[0]);
	}

	/**
	 * A match on the last three built characters ends the quoted state, so later commas and
	 * parentheses count again.
	 */
	private void checkAndResetQuoteState(StringBuilder builder, SplitState state) {
		if (!state.inQuote) {
			return;
		}

		int builderLength = builder.length();
		if (builderLength > 2) {
			String possibleAttribute = builder.substring(builderLength - 3);
			Matcher matcher = HLASMConstants.OPERAND_ATTRIBUTE_PATTERN.matcher(possibleAttribute);

			if (matcher.find()) {
				state.inQuote = false;
			}
		}
	}

	private void updateCommentAndLineState(char c, SplitState state) {
		// The first blank after operand text, outside quotes, starts a remark that is dropped
		// until the next line break. Embedded tokens never start one.
		if (Character.isWhitespace(c) && !state.inComment && !state.inQuote && !state.startOfLine && !this.embedded) {
			state.inComment = true;
		} else if (!Character.isWhitespace(c) && state.startOfLine) {
			state.startOfLine = false;
			state.inComment = false;
		}
	}

	private void processCharacter(char c, StringBuilder builder, ArrayList<String> operands, SplitState state) {
		if (c == ',' && state.parenLevel == 0 && !state.inQuote && !state.inComment) {
			// When a comma is encountered and it's not inside quotes or parentheses, end
			// the current operand
			operands.add(builder.toString());
			builder.setLength(0);
			// Add the comma to the list as a separate element
			builder.append(c);
			operands.add(builder.toString());
			builder.setLength(0);
		} else if (!state.inComment && c != '\n' && c != '\r') { // Add character to builder only if it's not a comma that has been
														// processed
			builder.append(c);
		}
	}

	private void handleNewline(char c, StringBuilder builder, SplitState state) {
		if (c == '\n' || c == '\r') {
			builder.append(c);
			// Blanks that lead the next line do not start a remark.
			state.startOfLine = true;
			state.inComment = false;
		}
	}

	/**
	 * Parentheses inside quotes are ignored. An unmatched ')' takes the level below zero, and
	 * commas stop splitting until it returns to zero.
	 */
	private int checkForParens(int splitParenthesisLevel, char c, boolean inQuote) {
		if (c == '(' && !inQuote) {
			splitParenthesisLevel++;
		} else if (c == ')' && !inQuote) {
			splitParenthesisLevel--;
		}

		return splitParenthesisLevel;
	}

	/**
	 * Calculates a new range taking into account text that has been concatenated
	 * with other lines
	 * 
	 * @param operation concatenated text
	 * @return new Range to include additional lines
	 */
	public Range calculateRangeWithConcatenation(String operation) {
		// String.lines splits on \n, \r and \r\n. For an end of (4,10), "AB" gives (4,12) and
		// "AB\nCDE" gives (5,3).
		List<String> lines = operation.lines().toList();
		Position endPosition;
		if (lines.size() == 1) {
			endPosition = new Position(this.getRange().getEnd().getLine(),
					this.getRange().getEnd().getCharacter() + operation.length());
		} else {
			endPosition = new Position(this.getRange().getEnd().getLine() + lines.size() - 1,
					lines.get(lines.size() - 1).length());
		}

		return new Range(this.getRange().getStart(), endPosition);
	}

	// Helper class to hold state during the splitting process
	private static final class SplitState {
		int parenLevel = 0;
		boolean inQuote = false;
		boolean inComment = false;
		boolean startOfLine = false;
	}

	// Getters and setters
	public boolean inCommentLine() {
		return this.inCommentLine;
	}

	public void setInCommentLine(boolean inCommentLine) {
		this.inCommentLine = inCommentLine;
	}

	public boolean inContinuationLine() {
		return this.inContinuationLine;
	}

	public boolean isSpaceContinuationWarning() {
		return this.spaceContinuationWarning;
	}

	public String getToken() {
		return this.token;
	}

	public void setRange(int lineStart, int colStart, int lineEnd, int colEnd) {
		this.range = new Range(new Position(lineStart, colStart), new Position(lineEnd, colEnd));
	}

	public void setRange(Position start, Position end) {
		this.range = new Range(start, end);
	}

	public void setRange(Range range) {
		this.range = range;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Range getRange() {
		return this.range;
	}

	public boolean isEmbedded() {
		return this.embedded;
	}

	public void setEmbedded(boolean embedded) {
		this.embedded = embedded;
	}

	public HLASMTokenizer getParent() {
		return this.parent;
	}

	public void setParent(HLASMTokenizer parent) {
		this.parent = parent;
	}

	public int getTokenInLine() {
		return this.tokenInLine;
	}

	public boolean isInContinuationLine() {
		return this.inContinuationLine;
	}

	public boolean isInCommentLine() {
		return inCommentLine;
	}

	public TokenType getType() {
		return type;
	}

	public void setType(TokenType type) {
		this.type = type;
	}

	public int getLine() {
		return this.range.getEnd().getLine();
	}

	public Position getStart() {
		return this.range.getStart();
	}
}
