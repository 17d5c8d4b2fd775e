package com.ibm.wazi.lsp.hlasm.core.handlers;

import com.ibm.wazi.lsp.common.core.handlers.SemanticTokensProcessor;
import com.ibm.wazi.lsp.common.core.lsp.ISemanticTokensHandler;
import com.ibm.wazi.lsp.common.core.lsp.SemanticTokenReference;
import com.ibm.wazi.lsp.hlasm.core.lsp.HLASMSettings;
import com.ibm.wazi.lsp.hlasm.core.parser.AST;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTNode;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTOperand;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTOperation;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTSymbol;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.SemanticTokens;
import org.eclipse.lsp4j.SemanticTokensParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

/**
 * Builds the semantic tokens for a document from the position table of its last good AST, walking
 * it line by line so tokens are emitted in ascending line order.
 */
public class SemanticTokensHandler implements ISemanticTokensHandler {
	/**
	 * Static, so it is shared by every call: parsePositionTable resets it to 0 and
	 * addOperationSemanticData moves it to the line of each operation it handles.
	 */
	private static int lineTracker; // tracks the current line

	@Override
	public SemanticTokens getSemanticTokens(SemanticTokensParams params, CancelChecker code) {
		String docUri = params.getTextDocument().getUri();
		Deque<SemanticTokenReference> tokenReferences = this.getSemanticTokenReferences(docUri);
		return SemanticTokensProcessor.processSemanticTokenReferences(tokenReferences, 71);
	}

	/**
	 * Returns the token references.
	 * 
	 * @param docUri document URI
	 * @return semantic token references
	 */
	public Deque<SemanticTokenReference> getSemanticTokenReferences(String docUri) {
		// Both the AST and the open document are needed; if either is missing no tokens are
		// produced.
		AST ast = ASTCache.awaitLastGoodAST(docUri);
		Document document = DocumentsHandler.getDocumentsHandler().getDocument(docUri);

		if (ast != null && document != null) {
			return parsePositionTable(ast, document.getNumberOfLines());
		}

		return new ArrayDeque<>();
	}

	/**
	 * Traverses the position map of AST after it has been traversed.
	 * Adds Semantic tokens based on located symbols and operations.
	 * Also searches through operands of an operation for a located symbol.
	 * @param ast
	 * 		the AST that the HLASM file has been parsed into
	 * @param numberOfLines
	 * 		the number of lines in the document
	 * 
	 * @return
	 * 		returns a structure representing the list of Semantic Tokens of an HLASM file
	 */
	private static Deque<SemanticTokenReference> parsePositionTable(AST ast, int numberOfLines) {

		// copy of ast.ctx.positionTable, entries are removed line by line
		Map<Position, ASTNode> positionTable = new HashMap<>(ast.getCtx().getPositionTable());

		Deque<SemanticTokenReference> semanticTokenReferences = new ArrayDeque<>();
		// Reset because the static field still holds the last line reached by the previous call.
		lineTracker = 0;

		// Each pass removes the entries on the current line. Once lineTracker exceeds
		// numberOfLines every remaining entry matches, so the loop always ends, even for positions
		// past the last line. For example, with 3 lines an entry on line 5 is removed in the pass
		// where lineTracker is 4.
		while (!positionTable.isEmpty()) {

			// Entries on one line are visited in HashMap order, not by column.
			positionTable.entrySet().removeIf(entry -> {

				if (entry.getKey().getLine() == lineTracker || lineTracker > numberOfLines) {
					ASTNode node = entry.getValue();
					// Only ASTOperation nodes produce tokens; other nodes are removed without
					// output.
					if (node instanceof ASTOperation operation) {

						// Per operation the tokens go label first, then opcode, then operands.
						addSymbolSemanticData(semanticTokenReferences, operation);
						addOperationSemanticData(semanticTokenReferences, operation);
						addOperandSemanticData(semanticTokenReferences, operation);
					}
					// Every matched entry is removed, whatever its type, so each pass makes
					// progress.
					return true;
				}

				return false;

			});

			// If an operation moved lineTracker during the pass, counting continues from that
			// operation's line.
			lineTracker++;

		}

		return semanticTokenReferences;

	}

	/**
	 * Adds a symbol's range to the specified semantic token data list.
	 * 
	 * <p>
	 * This method checks if a symbol exists in the provided
	 * {@link ASTOperation}. If found, it retrieves the start and end
	 * {@link Position} of the symbol's range and adds it along with the semantic
	 * token type and modifier to the specified list.
	 * </p>
	 * 
	 * @param semanticTokenData the list to which semantic token data will be
	 *                          added.
	 * @param operation         the {@link ASTOperation} containing the symbol.
	 */
	private static void addSymbolSemanticData(Deque<SemanticTokenReference> semanticTokenData, ASTOperation operation) {
		ASTSymbol symbol = operation.getSymbol();

		// Statements without a label add no label token.
		if (symbol != null) {
			addData(semanticTokenData, symbol.getRange().getStart(), symbol.getRange().getEnd(),
					SemanticTokensProcessor.getTokenTypes().get("zLabel"), 0);
		}
	}

	/**
	 * Adds operation data for the provided {@link ASTOperation} to the given
	 * semantic data list.
	 *
	 * <p>
	 * This method retrieves the range of the operation and adds it to the specified
	 * {@link Deque} containing semantic token references. The method also updates a
	 * line tracker based on the line of the operation.
	 * </p>
	 *
	 * @param semanticTokenData a {@link Deque} of {@link SemanticTokenReference}
	 *                          instances to which the operation data will be added.
	 * @param operation         the {@link ASTOperation} for which the data is to be
	 *                          added. The operation's range is obtained, and the
	 *                          start and end positions are used to create a
	 *                          {@link SemanticTokenReference}.
	 */
	private static void addOperationSemanticData(Deque<SemanticTokenReference> semanticTokenData,
			ASTOperation operation) {
		// The opcode is typed "operator" under IDz and "keyword" otherwise.
		if (HLASMSettings.isIDz()) {
			addData(semanticTokenData, operation.getRange().getStart(), operation.getRange().getEnd(),
				SemanticTokensProcessor.getTokenTypes().get("operator"), 0);
		} else {
			addData(semanticTokenData, operation.getRange().getStart(), operation.getRange().getEnd(),
				SemanticTokensProcessor.getTokenTypes().get("keyword"), 0);
		}
		// The removeIf pass still in progress compares its remaining entries against this new
		// line.
		lineTracker = operation.getLine();
	}

	/**
	 * Searches through an operation in search of children and adds relevant semantic data
	 * for each operand.
	 *
	 * <p>
	 * This method retrieves all operand children of the specified operation and classifies
	 * each child as either a string or a parameter based on its text. It appends
	 * the appropriate token type and range information to the provided semantic data list.
	 * </p>
	 *
	 * @param semanticTokenData a {@link Deque} of {@link SemanticTokenReference}
	 *                          instances to which the operand data will be added.
	 * @param operation         the {@link ASTOperation} for which operands are
	 *                          to be processed. The method iterates over the children
	 *                          of this operation.
	 */

	private static void addOperandSemanticData(Deque<SemanticTokenReference> semanticTokenData, ASTOperation operation) {
		if (operation.getChildren().isEmpty()) {
			return;
		}

		// Only ASTOperand children get tokens; other child node types are ignored.
		List<ASTOperand> operandChildren = getOperandChildren(operation);

		if (operandChildren.isEmpty()) {
			return;
		}

		operandChildren.forEach(child -> addChildData(semanticTokenData, child));
	}

	/**
	 * A helper method that adds all the children present in an {@link ASTOperation}
	 * to a list for easier accessibility, returns a list of all operand children
	 * 
	 * @param operation
	 * 		the ASTOperation with the operand to look through to find the operand data.
	 *      
	 * @return
	 * 		returns the list of operand children present contained in the inputed ASTOperation.
	 */
	private static List<ASTOperand> getOperandChildren(ASTOperation operation) {
		List<ASTOperand> operandChildren = new ArrayList<>();

		operation.getChildren().forEach(child -> {
			if (child instanceof ASTOperand operand) {
				operandChildren.add(operand);
			}
		});

		return operandChildren;
	}

	/**
	 * Determines the token type of an operation childen node and adds operand data
	 * with respect to it. This method evaluates the child node's text to classify
	 * it as either a parameter or a string.
	 * 
	 * @param semanticTokenData	a {@link Deque} of {@link SemanticTokenReference}
	 * 							instances to which the operand data will be added.
	 * 
	 * @param child 
	 * 			the {@link ASTOperand} for which the data is to be determined
	 */
	private static void addChildData(Deque<SemanticTokenReference> semanticTokenData, ASTOperand child) {
		
		String operandText = child.text();

		// With no quote, the whole operand is one parameter token from child.start to child.end.
		if (operandText.indexOf('\'') == -1) {
			addOperandData(semanticTokenData, operandText, child.start, child.end, "parameter");
			return;
		}
		handleOperandWithString(semanticTokenData, child, operandText);
	}

	/**
	 * Handles parsing a child operand node when the text in the hlasm file
	 * has a string operand, it processes substrings within it and tracks the position
	 * of characters within the string and in between strings and adds text segments
	 * with respect to the document position. An operand could contain one string 
	 * or more than one with possible parameters not within strings. This method adds 
	 * the appropriate range/type of each segment to the semantic token data.
	 * 
	 * @param semanticTokenData			the {@link Deque} of {@link SemanticTokenReference}
	 * 									to which the operand data will be added.
	 * 
	 * @param child						the {@link ASTOperand} representing
	 * 									the operand node to be processed.
	 * 
	 * @param operandText				the operand text associated with the child node.
	 * 
	 */
	private static void handleOperandWithString(Deque<SemanticTokenReference> semanticTokenData, ASTOperand child,
			String operandText) {
		
		// Positions are derived by advancing from the operand's start over each emitted segment.
		// Example: C'AB',X at column 10 gives "C" at 10-11 as a parameter, "'AB'" at 11-15 as a
		// string, and ",X" as a parameter from 15 to child.end.
		PositionTracker tracker = new PositionTracker(child.start.getLine(), child.start.getCharacter());

		int currentIndex = 0, searchIndex = 0;
		boolean continueProcessing = true;

		// Stops at an unclosed quote, when no further quote exists, or when the text ends right
		// after a closing quote.
		while (continueProcessing && searchIndex < operandText.length()) {
			int stringStartIndex = operandText.indexOf('\'', searchIndex);

			if (stringStartIndex == -1) {
				addRemainingTextAsParameter(semanticTokenData, operandText, currentIndex, tracker, child.end);
				continueProcessing = false;
				continue; 
			}

			// Text before the quote, such as a type letter, becomes a parameter.
			if (currentIndex < stringStartIndex) {
				addTextSegment(semanticTokenData, operandText, currentIndex, stringStartIndex, tracker, "parameter");

				currentIndex = stringStartIndex;
			}

			int stringEndIndex = findClosingQuote(operandText, stringStartIndex);
			// currentIndex equals stringStartIndex here, so an unclosed string, quote included, is
			// emitted as a parameter through the end.
			if (stringEndIndex == -1) {
				addRemainingTextAsParameter(semanticTokenData, operandText, currentIndex, tracker, child.end);
				continueProcessing = false;
				continue; 
			}

			// add string data into the semantic token data
			addTextSegment(semanticTokenData, operandText, stringStartIndex, stringEndIndex + 1, tracker, "string");

			// The end index is exclusive, so the closing quote belongs to the string token.
			currentIndex = stringEndIndex + 1;
			searchIndex = stringEndIndex + 1;
		}

	}

	/**
	 * Adds a segment of text to the given semantic token data,
	 * tracks its start and end positions, and assigns it a specific type. This
	 * method extracts a substring from the operand text based on the provided
	 * indices, records its location, and adds the token data.
	 * 
	 * @param semanticTokenData			the {@link Deque} of {@link SemanticTokenReference}
	 * 									to which the operand data will be added.
	 * 
	 * @param operandText 				the full text from which the segment is extracted.
	 * @param startIndex 				the starting index of the substring within the
	 *                                  operand text.
	 * @param endIndex 					the ending index of the substring within the
	 *                                  operand text.
	 * @param tracker 					the position tracker used to determine and
	 *                                  update the text range.
	 * @param type 						the type label to associate with this segment.
	 */
	private static void addTextSegment(Deque<SemanticTokenReference> semanticTokenData, String operandText, int startIndex, int endIndex,
			PositionTracker tracker, String type) {

		// The start is read before advancing and the end after it, so a segment that spans a
		// newline ends on the following line.
		Position segmentStart = tracker.getCurrentPosition();
		tracker.advance(operandText, startIndex, endIndex);
		Position segmentEnd = tracker.getCurrentPosition();

		String segmentText = operandText.substring(startIndex, endIndex);

		addOperandData(semanticTokenData, segmentText, segmentStart, segmentEnd, type);
	}

	/**
	 * Adds any remaining operand text to the semantic token data as a parameter,
	 * used for trailing text that is not part of a string.
	 * 
	 * @param semanticTokenData			the {@link Deque} of {@link SemanticTokenReference}
	 * 									to which the remaining operand data will be added.
	 * 
	 * @param operandText 				the full operand text from which leftover content
	 * 									will be extracted.
	 * 
	 * @param currentIndex 				the current position within the operand text from
	 * 									which to begin extracting the remaining text.
	 * 
	 * @param tracker 					the position tracker used to calculate the starting
	 * 									location of the remaining text.
	 * 
	 * @param end 						the final ending position of the overall text range,
	 * 									used to determine the end location of the
	 * 									remaining segment.
	 */
	private static void addRemainingTextAsParameter(Deque<SemanticTokenReference> semanticTokenData, String operandText, int currentIndex,
			PositionTracker tracker, Position end) {

		// Nothing is added when the operand ended exactly at a closing quote. The end comes from
		// the operand node, not from the tracker.
		if (currentIndex < operandText.length()) {
			Position remainderStart = tracker.getCurrentPosition();
			String remainderText = operandText.substring(currentIndex);
			addOperandData(semanticTokenData, remainderText, remainderStart, end, "parameter");
		}
	}

	/**
	 * Finds the index of the closing single quote in a string, starting from the
	 * given index of the opening quote. This method handles escaped quotes
	 * by skipping over pairs of adjacent single quotes.
	 * 
	 * @param text 			the input string to search within
	 * @param startIndex 	the index of the first single quote (the opening quote)
	 * 
	 * @return the index of the matching closing single quote, or -1 if not found
	 */
	private static int findClosingQuote(String text, int startIndex) {
		// A doubled quote is taken as an escaped quote inside the string. For example, in 'IT''S'
		// starting at 0, the pair at 3-4 is skipped and 6 is returned.
		for (int i = startIndex + 1; i < text.length(); i++) {
			if (text.charAt(i) == '\'') {
				if (i + 1 < text.length() && text.charAt(i + 1) == '\'') {
					i++; // Skip escaped quote
				} else {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Adds an operand string with the given token type to the semantic token data.
	 *
	 * If the start and end positions are on the same line, a single token is added.
	 * Otherwise, the operand is split into its lines and one token is added per line;
	 * the first line starts at the start column, subsequent lines at column 0.
	 *
	 * @param semanticTokenData      The {@link Deque} of {@link SemanticTokenReference}
	 *                               to which operand data is added.
	 * @param operand                The operand string to process.
	 * @param start                  The starting document position of the operand.
	 * @param end                    The ending document position of the operand.
	 * @param type                   The type of semantic token to associate with the
	 *                               operand (e.g., "parameter", "string").
	 */
	private static void addOperandData(Deque<SemanticTokenReference> semanticTokenData, String operand, Position start,
			Position end, String type) {

		// For a multi-line operand, the number of tokens follows the lines of the text, and the
		// end position is not used. For example, start (4,10) with "AB\nCDE" gives (4,10)-(4,12)
		// and (5,0)-(5,3).
		if (start.getLine() != end.getLine()) {
			String[] lines = operand.lines().toArray(String[]::new);
			int startCol = start.getCharacter();

			for (int i = 0; i < lines.length; i++) {
				Position lineStart = new Position(start.getLine() + i, startCol);
				Position lineEnd = new Position(start.getLine() + i, startCol + lines[i].length());
				addData(semanticTokenData, lineStart, lineEnd, SemanticTokensProcessor.getTokenTypes().get(type), 0);

				// Only the first line starts at the operand's column; continuation lines start at
				// 0.
				startCol = 0;
			}
			return;
		}

		addData(semanticTokenData, start, end, SemanticTokensProcessor.getTokenTypes().get(type), 0);
	}

	/**
	 * Adds the provided data to the end of the semantic data list. This data 
	 * represents a token's range, type, and modifier. 
	 * 
	 * @param semanticTokenData	the list to which the token reference is added
	 * @param start				the start position of the token
	 * @param end				the end position of the token
	 * @param type				the token type
	 * @param modifier			the token modifier
	 */
	private static void addData(Deque<SemanticTokenReference> semanticTokenData, Position start, Position end, Integer type,
			int modifier) {
		// Appended at the tail, so the deque keeps the order in which tokens were found.
		semanticTokenData.add(new SemanticTokenReference(start, end, type, modifier));
	}

	/**
	 * Utility class to track and update position within a document. A position represents 
	 * a location identified by integer values. For example, a position where
	 * <code>line = 3</code> and <code>character = 17</code> corresponds to the 
	 * 3rd line, 18th character.
	 */
	private static class PositionTracker {
		private int line;
		private int character;

		/**
		 * Initializes a new PositionTracker using the document's line and character positions.
		 * 
		 * @param initialLine 		the starting line
		 * @param initialCharacter 	the starting character
		 */
		PositionTracker(int initialLine, int initialCharacter) {
			line = initialLine;
			character = initialCharacter;
		}

		/**
		 * Get the current document position
		 * 
		 * @return 	the current document position
		 */
		Position getCurrentPosition() {
			// Returns a new Position each time, so later advance calls do not alter positions
			// already handed out.
			return new Position(line, character);
		}

		/**
		 * Moves the position through a range of string's characters, updating the line and character count as needed.
		 * 
		 * @param text	the text used to calculate its corresponding range
		 * @param start the starting index within {@code text}
		 * @param end 	the ending index (place where we stop within {@code text})
		 */
		void advance(String text, int start, int end) {
			// Also bounded by the text length. Only '\n' starts a new line; '\r' counts as a
			// character.
			for (int i = start; i < end && i < text.length(); i++) {
				if (text.charAt(i) == '\n') {
					line++;
					character = 0;
				} else {
					character++;
				}
			}
		}

	}

}
