package com.ibm.wazi.lsp.hlasm.core.parser;

import com.ibm.wazi.lsp.common.core.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.petitparser.context.Result;
import org.petitparser.parser.Parser;

/**
 * This class supports cohesive tokenization of High-Level Assembler's
 * instructions.
 */
public final class HLASMTokenizer {
	private final StringTokenizer tokenizer;
	private final Queue<HLASMToken> tokenBuffer;
	private HLASMToken last;
	/**
	 * Line and column are zero-based, so index 71 is source column 72, the continuation-indicator
	 * column, and index 15 is column 16, where continued text starts.
	 */
	private int line;
	private int col;
	private final Set<Integer> continuationLineSet;
	private final Set<Integer> commentLineSet;
	private final Set<Integer> symbolLineSet;
	private final Map<Integer, Integer> numberOfTokensInLine;
	private final Parser operandParser;
	/**
	 * Both levels are shared scratch state: each isPartOfOperand call zeroes them and recounts, so
	 * a value only holds until the next such call.
	 */
	private int parenthesisLevel;
	private int quoteLevel;
	public static final CharSequence delim = " \t\n\r\f";

	/**
	 * Constructor to initialize tokenizer with the given document.
	 *
	 * @param document HLASM document that is to be tokenized
	 */
	public HLASMTokenizer(String document) {
		// Delimiters are returned as one-character tokens, so a CRLF pair arrives as "\r" then
		// "\n", and col can be advanced per delimiter.
		tokenizer = new StringTokenizer(document, delim.toString(), true);
		tokenBuffer = new LinkedList<>();
		line = 0;
		col = 0;
		HLASMOperandsDefinition hlasmDefinition = new HLASMOperandsDefinition();
		operandParser = hlasmDefinition.build("hlasmOperands").end();
		parenthesisLevel = 0; // Counter to detect parentheses
		quoteLevel = 0;
		numberOfTokensInLine = new HashMap<>();
		// Seeded so numberOfTokensInLine.get(line) never unboxes null; nextLine seeds every later
		// line the same way.
		numberOfTokensInLine.put(0, 0);
		continuationLineSet = new HashSet<>();
		commentLineSet = new HashSet<>();
		symbolLineSet = new HashSet<>();
	}

	/**
	 * Determines whether the document contains more tokens.
	 *
	 * @return true if the document contains more tokens, false otherwise
	 */
	public boolean hasNext() {
		if (this.tokenBuffer.isEmpty() && !tokenizer.hasMoreTokens()) {
			return false;
		}
		return true;
	}

	/**
	 * Gets the next token from the document.
	 *
	 * @return the next token in the document
	 */
	public HLASMToken next() {
		try {
			if (!this.tokenBuffer.isEmpty()) {
				final HLASMToken token = this.tokenBuffer.remove();
				this.last = token;
				return token;
			}
			String word = tokenizer.nextToken();
			// Once past column 72, or on a line marked as a comment, the rest of the line is
			// consumed as commentary and produces no tokens.
			if (this.commentLineSet.contains(this.line) || this.col > HLASMConstants.CONTINUATION_INDICATOR) {
				return handleCommentLine(word);
			} else if (word.equals("\n") || word.equals("\r")) {
				// tokenizer thinks that \r and \n can be collapsed into one token, so if
				// current token is \r and more tokens exist, check if next token is \n and if
				// so, add it to current token
				this.checkForWindowsLineEndings(word);
				// The line break counts as a token of the line it ends.
				this.numberOfTokensInLine.put(this.line, this.numberOfTokensInLine.get(this.line) + 1);
				this.nextLine();
				// Recurses so the caller only ever sees real tokens; null means the input is
				// exhausted.
				return this.hasNext() ? this.next() : null;
			} else if (StringUtils.containsAny(word, delim)) {
				// Remaining delimiters (space, tab, form feed) are single characters, so the
				// column moves by one.
				this.col++;
				return this.hasNext() ? this.next() : null;
			} else if (this.currentTokenPossibleOperand()) {
				return determineOperand(word);
			} else {
				final int endCol = this.col + word.length();
				HLASMToken token = createToken(word, this.numberOfTokensInLine.get(this.line),
						new Range(new Position(this.line, this.col), new Position(this.line, endCol)));

				this.col = endCol;

				this.quoteLevel = 0; // Reset quote level counter

				if (this.isEmbeddedLanguageStart(token)) {
					token = HLASMEmbeddedLanguagesTokenizer.tokenize(this.tokenizer, this, token);
				}

				this.last = token;

				return token;
			}
		} catch (Exception e) {
			// Any failure is logged and reported as null, the same value returned at end of input.
			Logger.logException("The following exception caused the HLASMTokenizer to fail", e);
		}

		return null;
	}

	/**
	 * Determines whether given token is the start of an embedded language.
	 *
	 * @param token token being evaluated
	 * @return true if the token is the start of an embedded language, false
	 *         otherwise
	 */
	private boolean isEmbeddedLanguageStart(HLASMToken token) {
		// Exact, case-sensitive match on the whole token.
		return token.getToken().equals("EXEC");
	}

	/**
	 * Gets the next token from the document. Is used when current token can contain
	 * other tokens next inside operand.
	 *
	 * @param operand      token returned when no further tokens are available
	 * @param previousWord previous token found
	 * @param beginLine    line where the start of the token is
	 * @param beginColumn  column where the start of the token is
	 * @return next token
	 */
	private HLASMToken next(HLASMToken operand, String previousWord, int beginLine, int beginColumn) {
		if (!tokenizer.hasMoreTokens()) {
			return operand;
		}

		String word = tokenizer.nextToken();
		// Keeps consuming while the text is blank or still inside an open parenthesis, an open
		// quote or a continuation-column word.
		while ((word.isBlank() || isPartOfOperand(word, previousWord)) && this.tokenizer.hasMoreTokens()) {
			if (word.equals("\n") || word.equals("\r")) {
				word = this.checkForWindowsLineEndings(word);
				previousWord += word;
				operand = createToken(previousWord, this.numberOfTokensInLine.get(this.line),
						new Range(new Position(beginLine, beginColumn), new Position(this.line, this.col)));
				nextLine();

				// A line break ends the operand unless the new line is already marked as a
				// continuation line.
				if (!continuationLineSet.contains(this.line)) {
					return operand;
				}
			} else {
				previousWord = this.handleConcatenation(previousWord, word);
				this.col += word.length();
			}

			if (this.tokenizer.hasMoreTokens()) {
				word = this.tokenizer.nextToken();
			}
		}

		String combinedWord = previousWord + word;

		if (this.currentTokenPossibleOperand()) {
			return determineOperand(combinedWord, beginLine, beginColumn);
		} else {
			final int endCol = this.col + word.length();
			final HLASMToken token = createToken(combinedWord, this.numberOfTokensInLine.get(this.line),
					new Range(new Position(this.line, this.col), new Position(this.line, endCol)));
			this.col = endCol;
			this.last = token;
			this.quoteLevel = 0;
			return token;
		}
	}

	/**
	 * Handles concatenation of words separated by a whitespace.
	 * 
	 * @param previousWord current line
	 * @param word         word to be added to the line
	 * @return concatenated word
	 */

	private String handleConcatenation(String previousWord, String word) {
		String newWord = "";
		if (this.isContinuationIndicatorPresentInWord(word)) {
			this.continuationLineSet.add(this.line + 1);
			// The word crosses column 72, so only the part before it is kept. With col 65 and
			// "ABCDEFGX", 71 - 65 = 6 keeps "ABCDEF"; with col 71 it keeps nothing.
			newWord = previousWord.concat(word.substring(0, HLASMConstants.CONTINUATION_INDICATOR - this.col)); // word.length() > 71 - col
		} else if (this.col > HLASMConstants.CONTINUATION_INDICATOR) {
			// Text past the continuation column is dropped from the operand.
			return previousWord;
		} else {
			newWord = previousWord.concat(word);
		}
		return newWord;
	}

	/**
	 * Checks if the continuation indicator is present in the given token.
	 * 
	 * @param word token being evaluated
	 * @return true if the continuation indicator is present in the line, false
	 *         otherwise
	 */
	private boolean isContinuationIndicatorPresentInWord(String word) {
		// Either a non-blank word starts exactly at column 72, or a word starting earlier runs
		// into it.
		boolean standaloneIndicator = this.col == HLASMConstants.CONTINUATION_INDICATOR && !word.isBlank();
		boolean indicatorWithWord = !word.isBlank() && this.col < HLASMConstants.CONTINUATION_INDICATOR && this.col + word.length() > HLASMConstants.CONTINUATION_INDICATOR;
		if (standaloneIndicator || indicatorWithWord) {
			return true;
		}

		return false;
	}

	/**
	 * Checks if the continuation indicator is present in the given line.
	 * 
	 * @param line line being evaluated
	 * @return true if the continuation indicator is present in the line, false
	 *         otherwise
	 */
	private boolean isContinuationIndicatorPresentInLine(String line) {
		if (line.length() > HLASMConstants.CONTINUATION_INDICATOR) {
			// Index 71 is column 72; shorter lines cannot carry an indicator.
			String indicator = line.substring(HLASMConstants.CONTINUATION_INDICATOR, HLASMConstants.CONTINUATION_INDICATOR + 1);
			return !indicator.isBlank();
		}

		return false;
	}

	/**
	 * Tokenizer thinks that \r and \n can be collapsed into one token, so if
	 * current token is \r and more tokens exist, the next token is added to the
	 * current token
	 * 
	 * @param word current token
	 * @return \r followed by the next token if the current token is \r and more
	 *         tokens exist, otherwise the current token
	 */
	private String checkForWindowsLineEndings(String word) {
		if (word.equals("\r") && this.tokenizer.hasMoreTokens()) {
			// The following token is appended whatever it is.
			return word.concat(this.tokenizer.nextToken());
		}
		return word;
	}

	/**
	 * Handles comment lines.
	 * 
	 * @param word current word
	 * @return after the comment line is skipped
	 */
	private HLASMToken handleCommentLine(String word) {
		if (word.equals("\n") || word.equals("\r")) {
			// tokenizer thinks that \r and \n can be collapsed into one token, so if
			// current token is \r and more tokens exist, check if next token is \n and if
			// so, add it to current token
			if (word.equals("\r") && this.tokenizer.hasMoreTokens()) {
				// The "\n" of a CRLF pair is discarded so it does not start another line.
				this.tokenizer.nextToken();
			}
			this.numberOfTokensInLine.put(this.line, this.numberOfTokensInLine.get(this.line) + 1);
			nextLine();
			return this.hasNext() ? this.next() : null;
		} else if (this.isContinuationIndicatorPresentInWord(word)) {
			// A continued comment line makes the next line a comment line too.
			this.commentLineSet.add(this.line + 1);
		}

		this.col += word.length();
		return this.hasNext() ? this.next() : null;
	}

	/**
	 * Determines position of the operand in the line.
	 * 
	 * @param word first word of the operand to be determined
	 * @return operand
	 */
	private HLASMToken determineOperand(String word) {
		// Determines if there are parentheses/quotes, to detect how many operands exist
		// in each line
		final String lineRemaining = getLineRemaining(word);

		// Concatenates the previous token with the rest of the line and parses operand.
		// If the operand parser detects an allowable substring, that is considered the
		// operand
		final HLASMToken longest = extractOperand(lineRemaining);

		// If an operation was parsed, but there is a next token
		if (longest != null && longest.getToken().equals(word)) {
			// count the operand token in the current line
			final int operandEndCharacterIndex = longest.getRange().getEnd().getCharacter();
			// Column just past the text collected by getLineRemaining, which has already consumed
			// the line break.
			final int lineLength = this.col + lineRemaining.length();
			this.numberOfTokensInLine.put(this.line, this.numberOfTokensInLine.get(this.line) + 1);

			if (operandEndCharacterIndex != lineLength) {
				// Skips one character past the operand end before splitting what follows into
				// tokens.
				String afterOperand = lineRemaining.substring(operandEndCharacterIndex - this.col + 1);
				HLASMToken afterOperandToken = processLineAfterOperand(afterOperand, operandEndCharacterIndex);
				// A continuation indicator after the operand means the operand goes on to the next
				// line.
				if (afterOperandToken != null ? afterOperandToken.isContinuationIndicator() : false) {
					return handleParsableContinuationLine(longest);
				}
			}

			if (word.equals(lineRemaining)) {
				// The operand itself runs past column 72, so both this line and the next are
				// marked as continuation lines.
				if (operandEndCharacterIndex > HLASMConstants.CONTINUATION_INDICATOR && this.col <= HLASMConstants.CONTINUATION_INDICATOR) {
					this.continuationLineSet.add(this.line);
					this.continuationLineSet.add(this.line + 1);
					return handleParsableContinuationLine(longest);
				}
			}

			// The tokenizer is already past this line's "\n", so only the line counter needs to
			// move on.
			nextLine();

			this.last = longest;
			return longest;
		} else {
			return handleUnparsedWord(longest, lineRemaining);
		}
	}

	private HLASMToken handleUnparsedWord(HLASMToken longest, String lineRemaining) {
		// Offset of column 72 within lineRemaining; with col 16 it is 55.
		final int continueCharIndex = HLASMConstants.CONTINUATION_INDICATOR - this.col; // index of the continuation character

		// operand was too long
		if (lineRemaining.length() > continueCharIndex) {
			// check if next char is actually positioned at 72nd spot
			final String continueChar = lineRemaining.substring(continueCharIndex, continueCharIndex + 1);
			if (!continueChar.isBlank()) {
				return handleUnparsableContinuationLine(lineRemaining, continueCharIndex, this.line, this.col);
			}
		}

		if (longest != null) {
			nextLine();
			this.last = longest;
			return longest;
		} else {
			// if no token found and we aren't on the continued line, then we are just in a
			// line with a bad opcode and get next as normal
			nextLine();
			return this.hasNext() ? this.next() : null;
		}
	}

	/**
	 * Determines position of the operand in the line. Is used when current token
	 * can contain other tokens next inside.
	 * 
	 * @param word        operation to be determined
	 * @param beginLine   line where the start of the token is
	 * @param beginColumn column where the start of the token is
	 * @return operand
	 */
	private HLASMToken determineOperand(String word, int beginLine, int beginColumn) {
		String lineRemaining = getLineRemaining(word);
		// Splits only on the platform line separator.
		String[] lines = lineRemaining.split(System.lineSeparator());

		if (lines[lines.length - 1].isBlank()) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < lines.length - 1; i++) {
				builder.append(lines[i]).append(System.lineSeparator());
			}
			lineRemaining = builder.toString();
			// Resets to column 16, where continued text begins.
			this.col = HLASMConstants.CONTINUE_COL;
		}

		HLASMToken longest = extractOperand(lineRemaining, beginLine, beginColumn);

		// if there was no operand found, just continue on with tokenization
		if (longest == null) {
			nextLine();
			return this.hasNext() ? this.next() : null;
		} else if (isContinuationIndicatorPresentInLine(lines[lines.length - 1])) { // if there is a parsable
																					// continuation line
			this.continuationLineSet.add(this.line + 1);
			lineRemaining = longest.getToken();
			lineRemaining = lineRemaining.concat(System.lineSeparator());
			nextLine();
			longest = next(longest, lineRemaining, beginLine, beginColumn);
		} else {
			// if we found a longest operand we can just set the line number to the next
			// line as there was most likely parentheses or quotes used in the operand
			this.numberOfTokensInLine.put(this.line, this.numberOfTokensInLine.get(this.line) + 1);
			nextLine();
			this.last = longest;
			this.quoteLevel = 0;
		}

		return longest;
	}

	/**
	 * Checks if word is possibly an operand.
	 * 
	 * @return true if word is operand, false otherwise
	 */
	private boolean currentTokenPossibleOperand() {
		if (this.last != null) {
			// Only a token following an OPERATION on the same line, or on one of its continuation
			// lines, is an operand candidate.
			return (this.last.getType() == TokenType.OPERATION)
					&& (this.line == this.last.getLine() || this.continuationLineSet.contains(this.line));
		}

		return false;
	}

	private HLASMToken processLineAfterOperand(String lineAfterOperand, int operandEndCharacterIndex) {
		HLASMToken afterOperandToken = null;
		StringBuilder builder = new StringBuilder();
		int afterOperandLength = lineAfterOperand.length();
		int startColumn = operandEndCharacterIndex + 1;
		for (int i = 0; i < afterOperandLength; i++) {
			char character = lineAfterOperand.charAt(i);

			// Only spaces and carriage returns split the text; tabs stay inside tokens.
			if (character != ' ' && character != '\r') {
				builder.append(character);
			} else {
				// create token
				if (!builder.isEmpty()) {
					// lineAfterOperand starts one column after the operand end, so i maps to
					// column operandEndCharacterIndex + 1 + i.
					int endColumn = operandEndCharacterIndex + 1 + i;
					HLASMToken token = createToken(builder.toString(), this.numberOfTokensInLine.get(this.line),
							new Range(new Position(this.line, startColumn), new Position(this.line, endColumn)));
					this.tokenBuffer.add(token);
				}

				startColumn = operandEndCharacterIndex + 1 + i + 1;

				// reset builder
				builder.setLength(0);
			}
		}

		// flush anything remaining
		if (!builder.isEmpty()) {
			int endColumn = operandEndCharacterIndex + 1 + afterOperandLength;
			afterOperandToken = createToken(builder.toString(), this.numberOfTokensInLine.get(this.line),
					new Range(new Position(this.line, startColumn), new Position(this.line, endColumn)));
			this.tokenBuffer.add(afterOperandToken);
		}

		return afterOperandToken;
	}

	/**
	 * Extracts operand from the rest of the line after the operation.
	 * 
	 * @param lineAfterOperation line after the operation that is to be checked for
	 *                           operand
	 * @return operand
	 */
	private HLASMToken extractOperand(String lineAfterOperation) {
		HLASMToken operand = null;
		String parsedToken = null;
		StringBuilder builder = new StringBuilder();
		// Every prefix ending in a non-space is parsed in full, and the longest success wins; for
		// embedded text every such prefix counts, so the whole line up to its last non-space is
		// taken.
		for (char character : lineAfterOperation.toCharArray()) {
			builder.append(character);

			if (character != ' ') {
				Result parse = this.operandParser.parse(builder.toString());

				if (parse.isSuccess() || this.last.isEmbedded()) {
					// we have to keep track of parsedToken because we could match a smaller string
					parsedToken = builder.toString();
				}
			}

		}

		if (parsedToken != null) {
			// The range uses the unstripped length, so it may extend over surrounding spaces.
			operand = new HLASMToken(this, parsedToken.strip(),
					this.numberOfTokensInLine.get(this.line),
					new Range(new Position(this.line, this.col),
							new Position(this.line, this.col + parsedToken.length())));
			operand.setEmbedded(this.last.isEmbedded());
		}

		return operand;
	}

	private HLASMToken extractOperand(String lineAfterOperation, int beginLine, int beginColumn) {
		HLASMToken operand = null;
		String parsedToken = null;
		int endColumn = beginColumn;
		StringBuilder builder = new StringBuilder();
		// Parses every growing prefix of the text, with continuation lines condensed,
		// and keeps the longest one that is a valid operand.
		for (char character : lineAfterOperation.toCharArray()) {
			builder.append(character);

			if (character != ' ') {
				String strippedToken = trimNewLines(builder.toString());
				Result parse = this.operandParser.parse(strippedToken);

				if (parse.isSuccess() || this.last.isEmbedded()) {
					// we have to keep track of parsedToken because we could match a smaller string
					parsedToken = builder.toString();
				}
			}

		}

		if (parsedToken != null) {
			// The range ends where the parsed text ends, which may be a line before the current
			// one; on the first line the text starts at beginColumn.
			String parsedText = parsedToken.stripTrailing();
			int endLine = beginLine + parsedText.split(System.lineSeparator()).length - 1;
			endColumn = endLine == beginLine ? beginColumn + parsedText.length()
					: this.determineEndColumn(parsedText);

			if (this.last.isEmbedded()) {
				// Column 72 and beyond is removed from continued lines of embedded text before it
				// becomes the token.
				parsedToken = this.cleanEmbeddedContinuationIndicators(parsedToken);
			}
			operand = new HLASMToken(this, parsedToken.strip(),
					this.numberOfTokensInLine.get(this.line),
					new Range(new Position(beginLine, beginColumn),
							new Position(endLine, endColumn)));
			operand.setEmbedded(this.last.isEmbedded());
		}

		return operand;
	}

	/**
	 * Ensures that embedded language text does not contain content from column 72
	 * onwards on lines carrying a continuation indicator.
	 * 
	 * @param parsedToken embedded language text to be cleaned up
	 * @return properly formatted embedded language text
	 */
	private String cleanEmbeddedContinuationIndicators(String parsedToken) {
		String[] lines = parsedToken.lines().toArray(String[]::new);
		StringBuilder cleanedToken = new StringBuilder();
		for (String tokenLine : lines) {
			if (this.isContinuationIndicatorPresentInLine(tokenLine)) {
				// Keeps columns 1 to 71 and drops the indicator and anything after it.
				tokenLine = tokenLine.substring(0, HLASMConstants.CONTINUATION_INDICATOR);
			}
			// Every line, including the last, is ended with "\n" whatever the input used.
			cleanedToken.append(tokenLine).append("\n");
		}
		return cleanedToken.toString();
	}

	/**
	 * Determines the end column of the last line in the given text.
	 * 
	 * @param lineAfterOperation text spanning multiple lines
	 * @return end column of the last line
	 */
	private int determineEndColumn(String lineAfterOperation) {
		String[] lines = lineAfterOperation.split(System.lineSeparator());
		return lines[lines.length - 1].length();
	}

	/**
	 * Trims newlines from the given token.
	 * 
	 * @param token token to be trimmed
	 * @return token without newlines
	 */
	private String trimNewLines(String token) {
		String[] lines = token.split(System.lineSeparator());
		StringBuilder trimmed = new StringBuilder();
		trimmed.append(lines[0]);
		for (int i = 1; i < lines.length; i++) {
			String continuedLine = lines[i];
			// A continued line whose first 15 columns are blank contributes only its text from
			// column 16; other lines are fully trimmed.
			if (continuedLine.length() > HLASMConstants.CONTINUE_COL && continuedLine.substring(0, HLASMConstants.CONTINUE_COL).isBlank()) {
				trimmed.append(continuedLine.substring(HLASMConstants.CONTINUE_COL).stripTrailing());
			} else {
				trimmed.append(continuedLine.trim());
			}
		}
		return trimmed.toString();
	}

	/**
	 * Creates a token with specific properties.
	 * 
	 * @param tokenText    the token's text
	 * @param tokenInLine  the tokens position within the line
	 * @param tokenRange   range of the token
	 * @return new HLASM token with said properties
	 */
	private HLASMToken createToken(String tokenText, int tokenInLine, Range tokenRange) {
		HLASMToken token = new HLASMToken(this, tokenText, tokenInLine, tokenRange);
		int startLine = token.getLine();
		token.setRange(tokenRange);

		// Increment the number of tokens in line
		this.numberOfTokensInLine.put(startLine, this.numberOfTokensInLine.get(startLine) + 1);

		// Add details for continuation, commentary and symbol lines
		if (token.isContinuationIndicator()) {
			// An indicator token marks both its own line and the following one as continuation
			// lines.
			this.continuationLineSet.add(startLine);
			this.continuationLineSet.add(startLine + 1);
		}

		if (token.isCommentIndicator()) {
			this.commentLineSet.add(startLine);
			// Marks the line so the rest of it is consumed by handleCommentLine.
			token.setInCommentLine(true);
		}
		if (token.getType() == TokenType.SYMBOL) {
			this.symbolLineSet.add(startLine);
		}

		return token;
	}

	/**
	 * Gets the current word followed by the rest of the current line.
	 * 
	 * @param word current word
	 * @return the current line
	 */
	private String getLineRemaining(String word) {
		String[] lines = word.lines().toArray(String[]::new);
		int column;

		if (lines.length > 1) {
			column = lines[lines.length - 1].length();
		} else {
			column = this.col + word.length();
		}

		StringBuilder builderWord = new StringBuilder(word);
		String nextWord = "";
		// Iterates through the tokens and builds the rest of the line.
		while (this.tokenizer.hasMoreTokens() && !(nextWord = this.tokenizer.nextToken()).equals("\n")) {
			if (!nextWord.equals("\r")) {

				// Text is kept only while a parenthesis or quote is open, embedded text is being
				// read, or the word reaches column 72; other words become spaces of equal length
				// so column offsets stay aligned.
				if (isPartOfOperand(builderWord.toString()) || this.isContinuationIndicator(column, nextWord)) {
					builderWord.append(nextWord);
				} else {
					builderWord.append(StringUtils.repeat(" ", nextWord.length()));
				}
				column += nextWord.length();
			}
		}
		return builderWord.toString();
	}

	/**
	 * Checks if the given next word could be a continuation indicator.
	 * 
	 * @param column   the current column being evaluated
	 * @param nextWord the word that follows the current word
	 * @return true if it is a continuation indicator, false otherwise
	 */
	private boolean isContinuationIndicator(int column, String nextWord) {
		// Also true for any column past 71, since the sum then exceeds 71.
		if (column == HLASMConstants.CONTINUATION_INDICATOR || column + nextWord.length() > HLASMConstants.CONTINUATION_INDICATOR) {
			return true;
		}

		return false;
	}

	private HLASMToken handleUnparsableContinuationLine(String lineRemaining, int continueCharIndex, int beginLine,
			int beginCol) {
		// Extract the part of the line before the continuation indicator
		String operand = lineRemaining.substring(0, continueCharIndex).strip() + System.lineSeparator();
		this.continuationLineSet.add(this.line);
		this.continuationLineSet.add(this.line + 1);

		this.countParensAndQuotes(operand);

		// Create operation extension token from line after continuation indicator
		nextLine();

		return this.hasNext() ? this.next(null, operand, beginLine, beginCol) : null;
	}

	private HLASMToken handleParsableContinuationLine(HLASMToken longest) {
		String word = longest.getToken();

		// Cuts the operand at column 72 unless it starts exactly there.
		if (word.length() > HLASMConstants.CONTINUATION_INDICATOR - this.col && this.col != HLASMConstants.CONTINUATION_INDICATOR) {
			word = word.substring(0, HLASMConstants.CONTINUATION_INDICATOR - this.col);
		}

		word = word + System.lineSeparator();

		int beginLine = this.line;
		int beginCol = this.col;

		// Leaves the levels describing the text so far, before the next line is read.
		this.countParensAndQuotes(word);

		nextLine();

		return this.hasNext() ? this.next(longest, word, beginLine, beginCol) : longest;
	}

	private void countParensAndQuotes(String lineRemaining) {
		// Compress line to not leave requisite whitespace
		if (lineRemaining.contains(System.lineSeparator())) {
			lineRemaining = this.condenseContinuationLines(lineRemaining);
		}

		if (lineRemaining.contains("(")) {
			this.parenthesisLevel += StringUtils.countMatches(lineRemaining, "(");
		}

		if (lineRemaining.contains(")")) {
			this.parenthesisLevel -= StringUtils.countMatches(lineRemaining, ")");
		}

		if (lineRemaining.contains("'")) {
			this.quoteLevel += StringUtils.countMatches(lineRemaining, "'");
			Matcher matcher = HLASMConstants.OPERAND_ATTRIBUTE_PATTERN.matcher(lineRemaining);
			while (matcher.find()) {
				// Attribute references such as L' or K' contain a quote that does not open a
				// string, so each match cancels one counted quote.
				this.quoteLevel--; // Remove length attributes (L'), count attributes (K'), etc.
			}

			// Ignore parentheses within quotes
			if (this.quoteLevel > 0) {
				String withoutAttributes = this.stripAttributes(lineRemaining);
				matcher = HLASMConstants.QUOTE_PATTERN.matcher(withoutAttributes);
				while (matcher.find()) {
					String match = matcher.group(0);
					this.parenthesisLevel -= StringUtils.countMatches(match, "(");
					this.parenthesisLevel += StringUtils.countMatches(match, ")");
				}
			}
		}
	}

	/**
	 * Combines lines spanning multiple lines into a single line by removing
	 * the first 15 columns of each continued line.
	 * 
	 * @param lineRemaining lines spanning multiple lines
	 * @return condensed lines
	 */
	private String condenseContinuationLines(String lineRemaining) {
		String[] lines = lineRemaining.split(System.lineSeparator());
		lineRemaining = "";
		for (int i = 0; i < lines.length; i++) {
			String segment = lines[i];
			if (i == 0) {
				lineRemaining = lineRemaining.concat(segment);
			} else {
				// Math.min keeps segments shorter than 15 characters from throwing; they
				// contribute nothing.
				lineRemaining = lineRemaining.concat(segment.substring(Math.min(segment.length(), HLASMConstants.CONTINUE_COL)));
			}
		}

		return lineRemaining;
	}

	/**
	 * Strips all attributes such as length attribute (L'), number attribute
	 * (N'), scaling attribute (S'), etc. from given text.
	 * 
	 * @param lineRemaining text to strip attributes from
	 * @return text without attributes
	 */
	private String stripAttributes(String lineRemaining) {
		// Removes attribute references such as L'NAME so their quotes do not pair with real string
		// quotes.
		String[] lines = lineRemaining.split(HLASMConstants.OPERAND_ATTRIBUTE_REGEX);
		lineRemaining = "";
		for (String segment : lines) {
			lineRemaining = lineRemaining.concat(segment);
		}

		return lineRemaining;
	}

	/**
	 * Checks if the current word and the tokens following it are part of an operand
	 *
	 * @param word word that we are checking
	 * @param previousWord the concatenation of preceding words on this line
	 *
	 * @return true if this word is part of an operand and false otherwise
	 */
	private boolean isPartOfOperand(String word, String previousWord) {
		// Reset levels when checking new operation
		parenthesisLevel = 0;
		quoteLevel = 0;

		countParensAndQuotes(previousWord.concat(word));
		boolean isParenthesis = this.parenthesisLevel != 0;
		// An odd quote count means a string is still open.
		boolean isQuote = this.quoteLevel % 2 != 0;

		if (isParenthesis || isQuote || isContinuationIndicatorPresentInWord(word)) {
			return true;
		}

		return false;
	}

	/**
	 * Checks if the current word and the tokens following it are part of an operand
	 *
	 * @param word word that we are checking
	 *
	 * @return true if this word is part of an operand and false otherwise
	 */
	private boolean isPartOfOperand(String word) {
		// Reset levels when checking new operation
		parenthesisLevel = 0;
		quoteLevel = 0;

		countParensAndQuotes(word);
		boolean isParenthesis = this.parenthesisLevel != 0;
		boolean isQuote = this.quoteLevel % 2 != 0;

		// For embedded text every word is treated as part of the operand.
		if (isParenthesis || isQuote || isContinuationIndicatorPresentInWord(word) || last.isEmbedded()) {
			return true;
		}

		return false;
	}

	/**
	 * Increments the line and resets the column.
	 */
	private void nextLine() {
		this.line++;
		this.col = 0;

		// Every line gets a zero count before anything is added to it.
		this.numberOfTokensInLine.put(this.line, 0);
	}

	/**
	 * Gets all the continuation lines indexes for a given file
	 *
	 * @return set of continuation line indexes
	 */
	public Set<Integer> getContinuationLineSet() {
		// Returns the live set, which keeps growing while tokenizing continues.
		return this.continuationLineSet;
	}

	/**
	 * Gets all the comment lines indexes for a given file
	 *
	 * @return set of comment line indexes
	 */
	public Set<Integer> getCommentLineSet() {
		return this.commentLineSet;
	}

	/**
	 * Gets all the symbol lines indexes for a given file
	 *
	 * @return set of symbol line indexes
	 */
	public Set<Integer> getSymbolLineSet() {
		return this.symbolLineSet;
	}

	/**
	 * Gets the number of tokens for each line
	 *
	 * @return map of line index to number of tokens in that line
	 */
	public Map<Integer, Integer> getNumberOfTokensInLine() {
		return this.numberOfTokensInLine;
	}

	/**
	 * Gets the equivalent next tokens string
	 *
	 * @return the equivalent next tokens string
	 */
	public String getNextToken() {
		// Returns a run of delimiters joined to the word after it; a line break ends the run early
		// and is returned as the last character.
		String nextToken = tokenizer.nextToken();
		StringBuilder embeddedLang = new StringBuilder(nextToken);
		// If tokens are delimited return them
		while (delim.toString().contains(nextToken) && tokenizer.hasMoreTokens()) {
			if (nextToken.equals("\n") || nextToken.equals("\r")) {
				nextLine();
				return embeddedLang.toString();
			}

			// Add details for continuation lines
			if (isContinuationIndicatorPresentInWord(nextToken)) {
				continuationLineSet.add(this.line + 1);
			}
			this.col += nextToken.length();

			nextToken = tokenizer.nextToken();
			embeddedLang.append(nextToken);
		}

		adjustLineAndColumnPositions(nextToken);

		return embeddedLang.toString();
	}

	/**
	 * Adjusts the line and column position
	 * 
	 * @param word the word used to make the adjustments
	 */
	private void adjustLineAndColumnPositions(String word) {
		// Add details for continuation lines
		if (this.isContinuationIndicatorPresentInWord(word)) {
			this.continuationLineSet.add(this.line + 1);
		}
		this.col += word.length();
	}
}
