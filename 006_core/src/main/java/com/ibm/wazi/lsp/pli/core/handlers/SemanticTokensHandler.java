/*
 * Produces LSP semantic tokens for a PL/I document from the lexer's token stream. Every token
 * between offset 0 and the document length is visited, two token kinds are skipped, and each
 * remaining token is mapped to a semantic type name or dropped. The collected references are
 * sorted and passed, with a maximum line length of 132, to SemanticTokensProcessor, which builds
 * the result. A missing parse controller, missing lex results or any exception all give an empty
 * SemanticTokens.
 */
package com.ibm.wazi.lsp.pli.core.handlers;

import com.ibm.systemz.common.editor.parse.CustomTokenIterator;
import com.ibm.systemz.common.editor.parse.SectionedPrsStream;
import com.ibm.systemz.pl1.editor.core.parser.EnhancedToken;
import com.ibm.systemz.pl1.editor.core.parser.Pl1ParseController;
import com.ibm.systemz.pl1.editor.core.parser.Pl1Parsersym;
import com.ibm.systemz.pl1.editor.core.parser.PliTokenUtilities;
import com.ibm.wazi.lsp.common.core.Logger;
import com.ibm.wazi.lsp.common.core.handlers.SemanticTokensProcessor;
import com.ibm.wazi.lsp.common.core.lsp.ISemanticTokensHandler;
import com.ibm.wazi.lsp.common.core.lsp.SemanticTokenReference;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lpg.runtime.IPrsStream;
import lpg.runtime.IToken;

import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.SemanticTokens;
import org.eclipse.lsp4j.SemanticTokensParams;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public class SemanticTokensHandler implements ISemanticTokensHandler, Pl1Parsersym {

	private static final int PLI_MAX_LINE_LENGTH = 132;

	@Override
	public SemanticTokens getSemanticTokens(SemanticTokensParams params, CancelChecker code) {
		List<SemanticTokenReference> tokenData = new ArrayList<>();

		try {
			// Fetch the parse controller that has the parse results and AST for the given document
			DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
			TextDocumentIdentifier tdi = params.getTextDocument();
			Pl1ParseController ppc = dh.awaitPl1ParseController(tdi.getUri(), code);

			if(ppc == null) {
				return new SemanticTokens();
			}

			SectionedPrsStream<?> prsStream = ppc.getLastGoodLexResults();
			if(prsStream == null) {
				return new SemanticTokens();
			}

			int documentLength = dh.getDocument(tdi.getUri()).getLength();

			Iterator<IToken> iterator = new CustomTokenIterator(0, documentLength , (IPrsStream) prsStream);

			// Token kinds 546 and 559 are left out of the highlighting
			iterator.forEachRemaining(token -> {
				if(token != null && (token.getKind() != 546 && token.getKind() != 559)) {
					addToken(tokenData, token);
				}
			});

			// Tokens are collected in stream order and mapped one at a time; they are sorted by
			// the natural order of SemanticTokenReference before the response is built, since the
			// LSP encoding records each token relative to the one before it.
			Collections.sort(tokenData);

			return SemanticTokensProcessor.processSemanticTokenReferences(new ArrayDeque<>(tokenData), PLI_MAX_LINE_LENGTH);

		}
		catch (Exception e) {
			Logger.logException("Error getting semantic tokens: " + e.getMessage(), e); //$NON-NLS-1$
			return new SemanticTokens();
		}
	}

	private void addToken(List<SemanticTokenReference> tokenData, IToken token) {

		if(token != null) {
			Position start = new Position(token.getLine() - 1, token.getColumn() - 1);
			Position end = new Position(token.getEndLine() - 1, token.getEndColumn());

			SemanticTokenReference ref = mapTokenKind(start, end, token);
			if(ref != null) {
				tokenData.add(ref);
			}
		}
	}

	private SemanticTokenReference mapTokenKind(Position start, Position end, IToken token) {

		// Without a token type table nothing can be mapped, so the method returns null and the
		// token is left out.
		Map<String, Integer> tokenTypes = SemanticTokensProcessor.getTokenTypes();
		if (tokenTypes != null && !tokenTypes.isEmpty()) {

			// An inactive EnhancedToken is shown as a comment whatever its kind, ahead of every
			// other rule; every reference built here carries modifier 0.
			if (token instanceof EnhancedToken && !((EnhancedToken) token).isActive()) {
				return new SemanticTokenReference(start, end, tokenTypes.get("comment"), 0); //$NON-NLS-1$
			}

			// An explicit semantic type takes priority over the kind number; types not listed fall
			// through to the kind checks below.
			if (token instanceof EnhancedToken && ((EnhancedToken)token).hasExplicitSemanticType()) {
				switch(((EnhancedToken)token).getSemanticType()) {
				case COMMENT:
				case COMMENT_TASK_TAG:
				case EXEC_BLOCK_COMMENT:
					return new SemanticTokenReference(start, end, tokenTypes.get("comment"), 0); //$NON-NLS-1$
				case NUMERIC:
					return new SemanticTokenReference(start, end, tokenTypes.get("number"), 0); //$NON-NLS-1$
				case LITERAL:
					return new SemanticTokenReference(start, end, tokenTypes.get("string"), 0); //$NON-NLS-1$
				case MACRO_REPLACEMENT:
					return new SemanticTokenReference(start, end, tokenTypes.get("zMacro"), 0); //$NON-NLS-1$
				default:
					break;
				}
			}

			int tokenKind = token.getKind();
			// Symbol kinds get no highlighting and are dropped.
			if (PliTokenUtilities.isSymbol(tokenKind)) {
				return null;
			}

			switch (tokenKind) {
			case 498:
			case 501:
				return new SemanticTokenReference(start, end, tokenTypes.get("zFunction"), 0); //$NON-NLS-1$
			case 503:
			case 513:
			case 514:
				return new SemanticTokenReference(start, end, tokenTypes.get("number"), 0); //$NON-NLS-1$
			case 506:
			case 509:
				return new SemanticTokenReference(start, end, tokenTypes.get("string"), 0); //$NON-NLS-1$
			case 552:
			case 557:
			case 558:
				return new SemanticTokenReference(start, end, tokenTypes.get("comment"), 0); //$NON-NLS-1$
			// Kinds not listed above are split into keywords, which get the same zFunction type as
			// the function kinds, and everything else, which is shown as a variable.
			default:
				if(PliTokenUtilities.isKeyword(tokenKind)) {
					return new SemanticTokenReference(start, end, tokenTypes.get("zFunction"), 0); //$NON-NLS-1$
				}					
				else {
					return new SemanticTokenReference(start, end, tokenTypes.get("zVariable"), 0); //$NON-NLS-1$
				}
			}

		}

		return null;
	}
}
