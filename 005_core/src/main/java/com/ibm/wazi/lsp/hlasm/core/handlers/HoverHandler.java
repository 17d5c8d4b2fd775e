package com.ibm.wazi.lsp.hlasm.core.handlers;

import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.feature.FutureTaskExecutor;
import com.ibm.wazi.lsp.hlasm.core.parser.AST;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTNode;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTOperand;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTOperation;
import com.ibm.wazi.lsp.hlasm.core.parser.HLASMTokenParser;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public class HoverHandler {

	public static Hover computeHover(TextDocumentPositionParams params, CancelChecker code) {

		DocumentsHandler documentHandler = DocumentsHandler.getDocumentsHandler();
		String uri = params.getTextDocument().getUri();

		Document document = documentHandler.getDocument(uri);
		Position cursorPosition = params.getPosition();

		try {

			int line = params.getPosition().getLine();
			AST cleanAST = ASTCache.getLastGoodAST(uri);
			
			if (cleanAST == null) {
				return null;
			}

			if (!cleanAST.inContinuationLineSet(line)) {

				String currentLine = document.get(document.getLineOffset(line), document.getLineLength(line));
				AST dirtyAST = FutureTaskExecutor.supply(() -> HLASMTokenParser.parse(currentLine, uri), code);

				Position dirtyPosition = new Position(0, cursorPosition.getCharacter());

				return computeHover(cleanAST, dirtyAST, dirtyPosition, line);

			} else {

				return computeHover(cleanAST, cleanAST, cursorPosition, line);

			}
		} catch (BadLocationException e) {
			LanguageServerPlugin.logException(e.getMessage(), e);
		}

		return null;
	}

	private static Hover computeHover(AST cleanAST, AST dirtyOrCleanAST, Position p, int hoverLine) {

		List<ASTNode> nodesContaining = dirtyOrCleanAST.find(p);
		// Nodes are taken in the order find returns them. An operation whose name is null is
		// skipped, so a later node can still answer.
		for (ASTNode node : nodesContaining) {
			if (node instanceof ASTOperation) {

				ASTOperation operationNode = (ASTOperation) node;
				if (operationNode.getOperation() != null) {
					// Macro names are keyed in upper case, so "mymac" is looked up as "MYMAC". A
					// custom macro's hover takes precedence; any other operation supplies its own
					// hover.
					if (cleanAST.getCtx().getMacroMap().containsKey(operationNode.getOperation().toUpperCase())) {

						ASTOperation op = cleanAST.getMacro(operationNode.getOperation().toUpperCase());
						if (op.isCustomMacro()) {
							return op.getHover(cleanAST);
						}
					}
					return operationNode.getHover(cleanAST);
				}

			} else if (node instanceof ASTOperand) {
				ASTOperand operand = (ASTOperand) node;
				return operand.getHover(cleanAST, p, hoverLine);
			}

		}

		return null;
	}

}
