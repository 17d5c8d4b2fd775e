/*
 * Answers a go-to-definition request for the symbol, operand or macro under the cursor. The public
 * getDefinition fetches the open document and the last AST that parsed successfully for its URI.
 * Unless the cursor line is in the continuation set, it reparses just that line so positions
 * reflect the current text. The private getDefinition resolves an operand through the cached AST's
 * symbol table and then through COPY members in the request document cache. Any other position
 * goes to checkForMacro, which finds user macros through handleMacroDefinition and system macros
 * through their operation target. Every path returns a left-side list of Locations, which is empty
 * when nothing matches.
 */
package com.ibm.wazi.lsp.hlasm.core.handlers;

import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.feature.FutureTaskExecutor;
import com.ibm.wazi.lsp.hlasm.core.lsp.HLASMSettings;
import com.ibm.wazi.lsp.hlasm.core.lsp.RequestDocumentCache;
import com.ibm.wazi.lsp.hlasm.core.parser.AST;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTMacro;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTNode;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTOperand;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTOperation;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTSymbol;
import com.ibm.wazi.lsp.hlasm.core.parser.HLASMTokenParser;
import com.ibm.wazi.lsp.hlasm.core.parser.OperationInformationTrie;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.LocationLink;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

public class GetDefinitionHandler {

	public static Either<List<? extends Location>, List<? extends LocationLink>> getDefinition(
			TextDocumentPositionParams params, CancelChecker code) {

		DocumentsHandler documentHandler = DocumentsHandler.getDocumentsHandler();
		String uri = params.getTextDocument().getUri();
		Document document = documentHandler.getDocument(uri);
		Position cursorPosition = params.getPosition();
		int line = cursorPosition.getLine();
		// The cached AST is the one queried for symbols, macros and COPY members in every later
		// step, whichever AST is searched for the cursor node.
		AST cleanAST = ASTCache.getLastGoodAST(uri);

		// Without an AST or an open document there is nothing to search, so an empty list is
		// returned rather than null.
		if (cleanAST == null || document == null) {
			return Either.forLeft(new ArrayList<>());
		}

		// A line in the continuation set is searched in the cached AST at its real position; any
		// other line is reparsed alone from the document's current text.
		if (!cleanAST.inContinuationLineSet(line)) {

			String currentLine;
			try {
				// JFace's getLineLength counts the line delimiter, so the parsed text is the whole
				// line including its line break.
				currentLine = document.get(document.getLineOffset(line), document.getLineLength(line));
			} catch (BadLocationException e) {
				LanguageServerPlugin.logException(e.getMessage(), e);
				return Either.forLeft(new ArrayList<>());
			}
			// The single-line parse runs through FutureTaskExecutor together with the request's
			// CancelChecker.
			AST dirtyAST = FutureTaskExecutor.supply(() -> HLASMTokenParser.parse(currentLine, uri), code);
			Position dirtyPosition = new Position(0, cursorPosition.getCharacter());
			return getDefinition(cleanAST, dirtyAST, dirtyPosition, uri);

		} else {

			return getDefinition(cleanAST, cleanAST, cursorPosition, uri);

		}

	}

	/**
	 * Filter used by getDefinition; it returns true only for ASTOperand and ASTSymbol nodes.
	 */
	private static boolean isSymbolOrOperand(ASTNode node) {
		if (!(node instanceof ASTOperand) && !(node instanceof ASTSymbol)) {
			return false;
		}
		return true;
	}

	private static Either<List<? extends Location>, List<? extends LocationLink>> getDefinition(AST cleanAST,
			AST dirtyOrCleanAST, Position cursorPosition, String uri) {

		// find returns every node containing the position. Exactly one symbol or operand node must
		// remain; zero or several matches send the request to the macro check instead.
		List<ASTNode> foundList = dirtyOrCleanAST.find(cursorPosition).stream()
				.filter(GetDefinitionHandler::isSymbolOrOperand).collect(Collectors.toList());
		if (foundList.size() != 1) {
			return checkForMacro(dirtyOrCleanAST, uri, cursorPosition, cleanAST);
		}
		ASTNode foundNode = foundList.get(0);

		if (foundNode instanceof ASTOperand) {

			// getSymbol extracts the name under the cursor from within the operand's text.
			String symbol = ((ASTOperand) foundNode).getSymbol(cursorPosition);

			// In IDz mode cache keys join the name and the document URI, as in "MEMBER" + uri;
			// otherwise the bare name is the key. The key is used only by the COPY lookup.
			String key = HLASMSettings.isIDz() ? symbol + uri : symbol;

			ASTSymbol symbolNode = cleanAST.getSymbol(symbol);
			if (symbolNode != null) {
				// A symbol defined in another document carries its own URI, which then replaces
				// the request's URI.
				if (symbolNode.getURI() != null) {
					uri = symbolNode.getURI();
				}
				return Either.forLeft(Arrays.asList(new Location(uri, symbolNode.getRange())));
			}

			// check for a copy operand
			if (!cleanAST.getCopySet().isEmpty()) {
				// Once any COPY operand exists, this result is final even when it is an empty
				// list.
				return checkForCopyOperand(cleanAST, symbol, key);
			}
		}
		return Either.forLeft(new ArrayList<>());
	}

	/**
	 * Scans the COPY operands for text equal to the symbol. It returns position (0,0) of the first
	 * matching member whose key is in RequestDocumentCache, and an empty list when none is found.
	 */
	private static Either<List<? extends Location>, List<? extends LocationLink>> checkForCopyOperand(AST cleanAST,
			String symbol, String key) {

		for (ASTOperand copy : cleanAST.getCopySet()) {
			if (copy.text().equals(symbol)) {

				RequestDocumentCache rdc = RequestDocumentCache.getInstance();
				if (rdc.get(key) != null) {
					String uri = rdc.get(key).getUri();
					Position p = new Position(0, 0);
					return Either.forLeft(Arrays.asList(new Location(uri, new Range(p, p))));
				}
			}
		}
		return Either.forLeft(new ArrayList<>());

	}

	/**
	 * Walks the operations of the searched AST in order and stops at the first one that contains
	 * the cursor and resolves. A system macro without a target lets the loop continue.
	 */
	private static Either<List<? extends Location>, List<? extends LocationLink>> checkForMacro(
			AST dirtyOrCleanAST, String uri, Position cursorPosition, AST cleanAST) {
		for (ASTOperation operation : dirtyOrCleanAST.getCtx().getOperations()) {

			// Macro definitions are always looked up in the cached AST, even when the operation
			// comes from the single-line parse.
			if (operation.containsPosition(cursorPosition) && cleanAST.getMacro(operation.getOperation()) != null) {
				return handleMacroDefinition(cleanAST, operation, uri);

			} else if (operation.isSystemMacro() && operation.containsPosition(cursorPosition)) {

				TextDocumentItem target = ASTOperation.getOperationTarget(OperationInformationTrie.get(operation.getOperation()), uri);
				if (target != null) {

					return Either.forLeft(Arrays.asList(new Location(target.getUri(), operation.getSystemMacroRange())));

				}

			}

		}

		return Either.forLeft(new ArrayList<>());
	}

	/**
	 * The caller has already checked that getMacro is non-null. The range is always the macro's
	 * own range; only the URI varies, taken in turn from the macro, from its parent macro's cached
	 * document, and finally from the request.
	 */
	private static Either<List<? extends Location>, List<? extends LocationLink>> handleMacroDefinition(AST cleanAST,
			ASTOperation operation, String uri) {
		ASTMacro macro = cleanAST.getMacro(operation.getOperation());

		if (macro.getURI() != null) {
			return Either.forLeft(Arrays.asList(new Location(macro.getURI(), macro.getRange())));

		} else if (macro.getMacroParent() != null) {
			// check whether it is part of another macro
			String key = HLASMSettings.isIDz() ? macro.getMacroParent() + uri : macro.getMacroParent();
			TextDocumentItem macroDocument = RequestDocumentCache.getInstance().get(key);
			if (macroDocument != null) {
				return Either.forLeft(Arrays.asList(new Location(macroDocument.getUri(), macro.getRange())));
			}
		}

		return Either.forLeft(Arrays.asList(new Location(uri, macro.getRange())));
	}

}
