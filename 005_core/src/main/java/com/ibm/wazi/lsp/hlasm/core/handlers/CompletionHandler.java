/*
 * Answers completion requests for HLASM source. It parses the cursor's line on its own as a
 * one-line "dirty" tree to find the token under the cursor. It waits for the last good full-file
 * AST for context that needs the whole file, such as operands, macros and continuation lines.
 * Based on the token found, it offers operation completions, operand completions,
 * continuation-line completions, or on an empty line a complete list of operations plus macros
 * defined in the file. Cursor checks count the fields typed so far with a regex.
 */
package com.ibm.wazi.lsp.hlasm.core.handlers;

import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.feature.FutureTaskExecutor;
import com.ibm.wazi.lsp.hlasm.core.parser.AST;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTNode;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTOperand;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTOperation;
import com.ibm.wazi.lsp.hlasm.core.parser.HLASMConstants;
import com.ibm.wazi.lsp.hlasm.core.parser.HLASMTokenParser;
import com.ibm.wazi.lsp.hlasm.core.parser.OperationInformation;
import com.ibm.wazi.lsp.hlasm.core.parser.OperationInformationTrie;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

public class CompletionHandler {

	public static Either<List<CompletionItem>, CompletionList> computeCompletionItems(CompletionParams params, CancelChecker code) {
		DocumentsHandler documentHandler = DocumentsHandler.getDocumentsHandler();
		String uri = params.getTextDocument().getUri();
		Document document = documentHandler.getDocument(uri);
		try {
			//line in document
			int line = params.getPosition().getLine();
			// position in line
			int column = params.getPosition().getCharacter();
			// Only the current line is parsed, so the result describes this line alone and stays
			// usable even when the whole file no longer parses.
			String currLine = document.get(document.getLineOffset(line), document.getLineLength(line));
			AST dirtyAST = HLASMTokenParser.parse(currLine, uri);
			// This call can block for up to 30 seconds and return null. Every branch that uses
			// cleanAST must check it first.
			AST cleanAST = ASTCache.awaitLastGoodAST(uri);
			// position in line being completed is transformed to position in dummy ast
			Position dirtyPosition = new Position(0, params.getPosition().getCharacter());

			// A null result means no completion can be given. An empty list means no token is
			// under the cursor, which is treated as an empty line.
			List<ASTNode> tokens = dirtyAST.find(dirtyPosition);

			if (tokens == null) {
				return Either.forLeft(new ArrayList<>())	;
			}

			//if there is no ast token object at this position, this is an empty line
			if (tokens.isEmpty()) {
				return emptyLineCompletionList(cleanAST, params, document, line, column, dirtyPosition);
			}
			ASTNode node = tokens.get(0); // DO NOT STORE
			//if the cursor is on a line which is a continuation of a previous line
			if (isContinuationLine(document, line)) {
				// A continuation line cannot be understood alone, so the node is looked up in the
				// full AST at the real document position.
				List<ASTNode> nodesAtPosition = cleanAST != null ? cleanAST.find(params.getPosition()) : null;
				if (nodesAtPosition != null && !nodesAtPosition.isEmpty()) {
					node = nodesAtPosition.get(0);
					//transforms the line into a relative position against the parent node
					int lineNumber = line - node.getRange().getStart().getLine();
					return computeContinuationLineCompletion(cleanAST, node, code, lineNumber, column);
				}
				else {
					return 	Either.forLeft(new ArrayList<>());
				}
			}
			if (node instanceof ASTOperation) {
				ASTOperation operationNode = (ASTOperation) node;
				return (Either) FutureTaskExecutor.supply(() -> operationNode.getCompletionItems(line), code);
			} else if (node instanceof ASTOperand) {
				ASTOperand operandNode = (ASTOperand) node;
				int startColumn = node.getRange().getStart().getCharacter();
				// Example: an operand starting at column 15 with the cursor at column 18 gives a
				// prefix of 3 characters already typed.
				int prefixLength = dirtyPosition.getCharacter() - startColumn;
				// Operand completions need the whole file, so with no clean AST this branch falls
				// through to the empty result.
				if (cleanAST != null) {
					return (Either) FutureTaskExecutor.supply(
							() -> ASTOperand.getCompletionItems(cleanAST, operandNode, prefixLength, line, startColumn), code);
				} 
			}

		} catch (BadLocationException e){
			LanguageServerPlugin.logException(e.getMessage(), e);
			// Occurs when a bad offset w.r.t. the document is calculated 
		}
		return Either.forLeft(new ArrayList<>()); // Cannot provide any autocomplete at this point		
	}

	/**
	 * Offers nothing until the cursor reaches at least the continue column. With no operand node
	 * or no AST, it asks for general continuation items, passing a null node and zero offsets.
	 */
	private static Either<List<CompletionItem>, CompletionList> computeContinuationLineCompletion(AST ast, ASTNode node, CancelChecker code, 
			int lineNumber, int column) {
		if (isValidStartPositionOnContinuationLine(new Position(lineNumber, column))) {
			if (ast != null && node instanceof ASTOperand) {
				ASTOperand operandNode = (ASTOperand) node;
				return (Either) FutureTaskExecutor.supply(
						() -> ASTOperand.getContinuationLineCompletionItems(ast, operandNode, lineNumber, column), code);
				
			}
			return (Either) FutureTaskExecutor.supply(
					() -> ASTOperand.getContinuationLineCompletionItems(ast, null, 0, 0), code);
		} else {
			return Either.forLeft(new ArrayList<>());
		}
	}
	
	/**
	 * Handles a cursor on a line with no token. On a continuation line it only answers at exactly
	 * the continue column. If the operation field is already filled, it offers operands. Otherwise
	 * it offers every known operation.
	 */
	private static Either<List<CompletionItem>, CompletionList> emptyLineCompletionList(AST ast, CompletionParams params, Document document,
			int line, int column, Position dirtyPosition) {
		if (!isValidCompletion(params, document)) {
			return Either.forLeft(new ArrayList<>());
		}
		if (isContinuationLine(document, line)) {
			if (dirtyPosition.getCharacter() == HLASMConstants.CONTINUE_COL && ast != null) {
				return ASTOperand.getCompletionItems(ast, null, 0, line, column);
			}
			return Either.forLeft(new ArrayList<>());
		}
		if (isOperandCompletion(document, line, column) && ast != null) {
			return ASTOperand.getCompletionItems(ast, null, 0, line, column);
		}
		// An empty prefix matches every operation in the trie.
		List<OperationInformation> mostSimilar = OperationInformationTrie.getMostSimilar("");
		ASTOperation op = new ASTOperation(null, new Position(line, column));
		op.setURI(params.getTextDocument().getUri());
		List<CompletionItem> cItems = mostSimilar.stream().map(e -> op.setItem(e, line, column)).collect(Collectors.toList());
		addFileMacros(ast, cItems, line, column, params.getTextDocument().getUri());
		// The list is marked incomplete, so the client asks again as the user types instead of
		// filtering this list itself.
		return Either.forRight(new CompletionList(true, cItems));
	}

	/**
	 * Adds only the macros that the AST's context marks as defined in this file. Each macro is
	 * tagged with the document URI before its item is added.
	 */
	private static void addFileMacros(final AST ast, final List<CompletionItem> cItems, final int line,
			final int column, final String uri) {
		if (ast != null) {
			ast.getCtx().getMacroMap().values().forEach(e -> {
				if (e.isFileMacro(ast)) {
					e.setURI(uri);
					e.setItem(cItems, line, column);
				}
			});
		}
	}

	private static boolean isValidCompletion(CompletionParams params, Document document) {
		int line = params.getPosition().getLine();
		int column = params.getPosition().getCharacter();
		Position dirtyPosition = new Position(0, params.getPosition().getCharacter());
		if (isValidCompletionPosition(dirtyPosition) && isValidCompletionContext(document, line, column)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Column 0 and columns at or beyond the continuation indicator are excluded, so completions
	 * are offered only between them.
	 */
	private static boolean isValidCompletionPosition(Position pos) {
		if (pos.getCharacter() != 0 && pos.getCharacter() < HLASMConstants.CONTINUATION_INDICATOR) {
			return true;
		}
		return false;
	}

	private static boolean isValidStartPositionOnContinuationLine(Position pos) {
		if (pos.getCharacter() >= HLASMConstants.CONTINUE_COL) {
			return true;
		}
		return false;
	}

	/**
	 * Counts each non-space character followed by whitespace in the text before the cursor; each
	 * such pair ends one field. Example: "LBL  MVC " has two, after "LBL" and after "MVC". A line
	 * with a label allows fewer than three completed fields, a line without one fewer than two,
	 * which keeps completion within the label, operation and operand fields.
	 */
	private static boolean isValidCompletionContext(Document doc, int line, int column) {
		try {
			String currLine = doc.get(doc.getLineOffset(line), column);
			Pattern pattern = Pattern.compile("\\S\\s");
			Matcher matcher = pattern.matcher(currLine);
			boolean hasLabel = !currLine.startsWith(" ");
			if (hasLabel) {
				if (countMatches(matcher) < 3) {
					return true;
				}
			} else {
				if (countMatches(matcher) < 2) {
					return true;
				}
			}
		} catch (BadLocationException e) {
			LanguageServerPlugin.logException("An invalid line number was accessed in a document.", e);
		}
		return false;
	}

	/**
	 * The first line cannot continue anything. Otherwise the previous line is continued when it
	 * has a non-whitespace character at the continuation indicator column.
	 */
	private static boolean isContinuationLine(Document doc, int line) {
		if (line == 0) {
			return false;
		}
		try {
			String prevLine = doc.get(doc.getLineOffset(line - 1), doc.getLineLength(line - 1));
			// A line too short to reach the indicator column cannot be continued. This check also
			// keeps the substring within bounds.
			if (prevLine.length() <= HLASMConstants.CONTINUATION_INDICATOR) {
				return false;
			}
			String conIndex = prevLine.substring(HLASMConstants.CONTINUATION_INDICATOR, HLASMConstants.CONTINUATION_INDICATOR + 1);
			Pattern pattern = Pattern.compile("\\s");
			Matcher matcher = pattern.matcher(conIndex);
			// JFace line lengths include the line delimiter, so a newline at the indicator column
			// matches \s and counts as not continued.
			return !matcher.find();
		} catch (BadLocationException e) {
			LanguageServerPlugin.logException("An invalid line number was accessed in a document.", e);
		}
		return false;
	}

	/**
	 * The operand field is next when exactly the label and the operation are complete, or only the
	 * operation on a line without a label. Example: " MVC " gives one match with no label, so
	 * operands are offered.
	 */
	private static boolean isOperandCompletion(Document doc, int line, int column) {
		try {
			String currLine = doc.get(doc.getLineOffset(line), column);
			Pattern pattern = Pattern.compile("\\S\\s");
			Matcher matcher = pattern.matcher(currLine);
			int count = countMatches(matcher);
			boolean hasLabel = !currLine.startsWith(" ");
			if (hasLabel) {
				if (count == 2) {
					return true;
				}
			} else {
				if (count == 1) {
					return true;
				}
			}
		}
		catch (BadLocationException e) {
			LanguageServerPlugin.logException("An invalid line number was accessed in a document", e);			
		}
		return false;
	}

	private static int countMatches(Matcher matcher) {
		int count = 0;
		while (matcher.find()) {
			count++;
		}
		return count;
	}
}
