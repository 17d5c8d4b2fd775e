/*
 * Builds an AST from HLASM source by pulling typed HLASMTokens from an ASTContext and sending each
 * to a handler for its token type. The context acts as a node stack: a handler first calls
 * ctx.exit(), then attaches a new node under ctx.peek(). Macros and operations are pushed, so
 * operand tokens that follow attach to them. Symbols are indexed by line before their operation is
 * parsed, and parseOperation then links the two both ways. Side tables in the context (symbols,
 * macros, operations, positions, branches, COPY members, diagnostics) are filled as nodes are
 * created.
 */
package com.ibm.wazi.lsp.hlasm.core.parser;

import com.ibm.wazi.lsp.hlasm.core.lsp.HLASMSettings;

import java.util.List;
import java.util.regex.Matcher;

import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolKind;

public final class HLASMTokenParser {

	private HLASMTokenParser() {

	}

	public static AST parse(String document, String uri) {
		ASTContext ctx = new ASTContext(document);
		return HLASMTokenParser.parse(ctx, uri);
	}

	/**
	 * The @AST stored in the @ASTContext will be the complete AST with all the
	 * additional lines added to their respective nodes
	 * 
	 * @param ctx
	 * @param uri
	 * @return the AST built from the context
	 */
	public static AST parse(ASTContext ctx, String uri) {
		// The loop ends when the context has no next token or yields null, and both cases return
		// an AST over the same context.
		while (true) {
			if (!ctx.hasNext()) {
				return new AST(ctx);
			}

			HLASMToken token = ctx.next();
			if (token == null) {
				return new AST(ctx);
			}
			// Determine token type
			token.determineType();

			// On a continuation line, any non-comment token goes to the continuation handler and
			// never to the type switch, so a continuation line can't open a new symbol or
			// operation.
			if (token.inContinuationLine() && token.getType() != TokenType.COMMENT) {
				HLASMTokenParser.parseContinuationLine(ctx, token, uri);
			} else {
				switch (token.getType()) {
				case SYMBOL:
					HLASMTokenParser.parseSymbol(ctx, token, uri);
					break;

				case MACRO:
					HLASMTokenParser.parseMacro(ctx, token);
					break;

				case MACRO_END:
					HLASMTokenParser.parseMacroEnd(ctx, token, uri);
					break;

				case OPERATION:
					HLASMTokenParser.parseOperation(ctx, token, uri);

					break;
				case OPERAND:
					HLASMTokenParser.addOperands(ctx, token, uri);
					break;

				case UNKNOWN:
				case COMMENT:
				default:
					break;
				}
			}
		}
	}

	private static void parseContinuationLine(ASTContext ctx, HLASMToken token, String uri) {
		// Continued operands are added only while an operation is on top of the stack; otherwise
		// they are dropped.
		if (token.getType() == TokenType.OPERAND && ctx.peek() instanceof ASTOperation) {
			HLASMTokenParser.addOperands(ctx, token, uri);
		}

		if (token.isSpaceContinuationWarning() && !HLASMTokenParser.duplicateDiagnostic(ctx, token)
				&& !token.isEmbedded()) {
			// The warning spans column 0 through the token's end on its last line, which covers
			// the columns that had to be blank.
			Position start = new Position(token.getRange().getEnd().getLine(), 0);
			Range range = new Range(start, token.getRange().getEnd());
			ctx.addDiagnostic(
					DiagnosticFactory.of(DiagnosticFactory.HLASMDiagnostic.SPACES_CONTINUATION_WARNING, range));

		}
	}

	private static boolean duplicateDiagnostic(ASTContext ctx, HLASMToken token) {
		if (!ctx.getDiagnostics().isEmpty()) {
			Diagnostic lastDiagnostic = ctx.getDiagnostics().get(ctx.getDiagnostics().size() - 1);
			// The check uses exact message text, so it only catches the warning if the
			// SPACES_CONTINUATION_WARNING diagnostic carries this same text. It looks only at the
			// most recent diagnostic.
			if (lastDiagnostic.getMessage().equals("Columns to the left of the continue column must be spaces.")
					&& lastDiagnostic.getRange().getEnd().getLine() == token.getRange().getEnd().getLine()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private static void parseSymbol(ASTContext ctx, HLASMToken token, String uri) {
		String lineReference = String.valueOf(token.getStart().getLine() + 1);
		HLASMTokenParser.addSymbol(ctx, token, lineReference, ctx.hasSymbol(token.getToken()), uri);
	}

	private static void parseMacro(ASTContext ctx, HLASMToken token) {
		ctx.exit();
		ASTMacro macro = new ASTMacro(ctx.peek(), token.getStart(), null);

		ctx.peek().add(macro);
		ctx.push(macro);
		// The macro is keyed by the keyword token's own text; parseOperation may move it under the
		// prototype's name.
		ctx.addMacro(token.getToken(), (ASTMacro) ctx.peek());
	}

	private static void parseMacroEnd(ASTContext ctx, HLASMToken token, String uri) {
		ctx.exit();
		ASTNode node;
		// A MEND pops only when a macro is on top after exit(); otherwise nothing happens.
		if ((node = ctx.peek()) instanceof ASTMacro) {
			ASTMacro macro = (ASTMacro) node;
			macro.setURI(uri);
			macro.addEndPosition(token.getRange().getEnd());
			ctx.pop();
		}
	}

	private static void parseOperation(ASTContext ctx, HLASMToken token, String uri) {
		ctx.exit();
		int[] expectedOperandCount = HLASMTokenParser.findExpectedOperandCount(token.getToken());

		ASTOperation operation = new ASTOperation(ctx.peek(), token.getRange(), token.getToken(), expectedOperandCount,
				token.isEmbedded());
		operation.setURI(uri);

		if (token.isEmbedded()) {
			ctx.markEmbeddedLanguages(token.getToken());
		}

		if (ctx.inMacro()) {
			((ASTMacro) ctx.peek()).setDefinition(operation);

			if (ctx.getMacroMap().containsValue(ctx.peek()) && ctx.getMacroMap().containsKey("MACRO")) {
				ctx.getMacroMap().remove("MACRO");
				ctx.addMacro(token.getToken(), (ASTMacro) ctx.peek());
			}
		}

		ctx.peek().add(operation);
		// Pushing the operation makes it the parent of operand tokens that follow.
		ctx.push(operation);

		// Symbols are keyed by their token's end line, the key addSymbol uses, so a label and its
		// operation on one line are linked.
		if (ctx.hasSymbol(token.getLine())) {
			operation.addSymbol(ctx.getSymbol(token.getLine()));
			ctx.getSymbol(token.getLine()).setOperation(operation);
		}

		ctx.getOperations().add(operation);
		ctx.getPositionTable().put(operation.end, operation);
		if (operation.isBranch()) {
			ctx.addBranch(operation);
		}
	}

	/*
	 * Runs through the operands of the operation and returns the expected number of
	 * operands indexed 0 and the number of optional operands indexed 1. If
	 * OperationInformation is null for the operation, will return -1, -1 as the
	 * operation is not a known HLASM operation or it's a user defined operation.
	 */
	private static int[] findExpectedOperandCount(String token) {
		// Perform a lookup in the trie for the expected number of operands for the
		// operation
		OperationInformation info = OperationInformationTrie.get(token);
		if (info != null && info.getOperands() != null && !info.getOperands().isBlank()) {
			String operands = info.getFormattedOperands();
			// The first count is the number of comma-separated fields, and the second is the
			// number of optional-pattern matches. Three fields with one optional give {3, 1}.
			// Unknown operations and those with blank operands give {-1, -1}.
			int numOperands = operands.split(",").length;

			Matcher optionalOperandMatcher = HLASMConstants.OPTIONAL_OPPERAND_PATTERN.matcher(operands);
			int numOptional = (int) optionalOperandMatcher.results().count();
			return new int[] { numOperands, numOptional };

		} else {
			return new int[] { -1, -1 };
		}
	}

	/*
	 * Splits the token into operands and adds each one to the current node,
	 * registering COPY members along the way
	 */
	private static void addOperands(ASTContext ctx, HLASMToken token, String uri) {
		List<HLASMToken> operands = token.getOperands();
		// The list includes the separate "," elements that splitOperands emits, so each comma also
		// becomes an ASTOperand under the current node.
		operands.stream().forEach(operandToken -> {
			String calculatedToken = determineToken(ctx, operandToken, uri);

			ASTOperand operand = new ASTOperand(ctx.peek(), operandToken.getRange(), calculatedToken);
			operand.setURI(uri);
			ctx.peek().add(operand);

			// COPY operands naming SQLCA or SQLDA are left out of the copy set.
			if (operand.isCOPY() && operand.text() != null && !(operand.text().equals("SQLCA")
					|| operand.text().equals("SQLDA"))) {
				ctx.addToCopySet(operand);
			}
		});
	}

	/*
	 * Determines what the token for the operand should be based on the current
	 * operation, will return a calculatedToken variable if needed, otherwise
	 * returns the uppercase version of the token.
	 */
	private static String determineToken(ASTContext ctx, HLASMToken operandToken, String uri) {
		ASTNode node;
		if ((node = ctx.peek()) instanceof ASTOperation) {
			ASTOperation operation = (ASTOperation) node;
			String operationText = operation.getOperation();

			if (HLASMConstants.getSetInstructions().contains(operationText)) {
				return handleSetInstructions(operandToken, ctx);
			} else if (HLASMConstants.getDeclareInstructions().contains(operationText)) {
				String lineReference = String.valueOf(operandToken.getStart().getLine() + 1);
				ASTSymbol symbol;

				// A declared operand counts as a duplicate when its upper-cased text is already in
				// the symbol table.
				if (ctx.getSymbolTable().containsKey(operandToken.getToken().toUpperCase())) {
					symbol = new ASTSymbol(ctx.peek(), operandToken.getRange(), operandToken.getToken(),
							lineReference, true, uri);
				} else {
					symbol = new ASTSymbol(ctx.peek(), operandToken.getRange(), operandToken.getToken(),
							lineReference, false, uri);
				}

				// The symbol kind depends on whether the IDz setting is active
				if (HLASMSettings.isIDz()) {
					symbol.getSymbolInformation().setKind(SymbolKind.Function);
				} else {
					symbol.getSymbolInformation().setKind(SymbolKind.Enum);
				}

				ctx.addSymbol(symbol);

			}
		}

		// Declare instructions still fall through to here, so the operand text is returned
		// upper-cased after its symbol is registered.
		return operandToken.getToken().toUpperCase();
	}

	private static String handleSetInstructions(HLASMToken operandToken, ASTContext ctx) {
		ASTOperation operation = (ASTOperation) ctx.peek();

		// Each SET branch clears the duplicate flag on the operation's symbol. SETA returns the
		// evaluated value, SETC returns it wrapped in single quotes, and SETB returns the
		// upper-cased token.
		if (operation.getOperation().equals("SETA")) {
			String val = HLASMExpressionEvaluator.evaluateSETAExpression(operandToken.getToken());
			if (operation.getSymbol().isDuplicate()) {
				operation.getSymbol().setIsDuplicate(false);
			}
			return val;
		} else if (operation.getOperation().equals("SETB")) {
			if (operation.getSymbol().isDuplicate()) {
				operation.getSymbol().setIsDuplicate(false);
			}
		} else if (operation.getOperation().equals("SETC")) {
			String val = HLASMExpressionEvaluator.evaluateSETCExpression(operandToken.getToken(), ctx,
					operation.getLine());
			if (operation.getSymbol().isDuplicate()) {
				operation.getSymbol().setIsDuplicate(false);
			}
			return "'" + val + "'";
		}

		return operandToken.getToken().toUpperCase();
	}

	private static void addSymbol(ASTContext ctx, HLASMToken token, String lineReference, boolean isDuplicate,
			String uri) {
		ctx.exit();
		ASTSymbol symbol = new ASTSymbol(ctx.peek(), token.getRange(), token.getToken(), lineReference,
				isDuplicate, uri);
		ctx.peek().add(symbol);
		ctx.addSymbol(token.getLine(), symbol);
	}
}
