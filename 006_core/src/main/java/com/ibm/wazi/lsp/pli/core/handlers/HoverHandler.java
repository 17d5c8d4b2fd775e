/*
 * Builds hover text for a PL/I position by trying three sources in order and stopping at the first
 * that gives content. The first source is markdown text attached to the token at the offset. The
 * second is a symbol-table description of the identifier's declaration. The third is the text of
 * an include file whose directive spans the offset. All three read from the one parse controller
 * that the documents handler supplies, which holds the token stream, the current AST and the last
 * good lex results. Only the last two sources pass through the shared PL/I hover formatter.
 */
package com.ibm.wazi.lsp.pli.core.handlers;

import com.ibm.systemz.common.editor.parse.SectionedPrsStream;
import com.ibm.systemz.pl1.editor.core.HoverUtils;
import com.ibm.systemz.pl1.editor.core.include.handler.IncludeFileMessageHandler;
import com.ibm.systemz.pl1.editor.core.parser.Ast.Identifiers;
import com.ibm.systemz.pl1.editor.core.parser.EnhancedToken;
import com.ibm.systemz.pl1.editor.core.parser.HoverFormat;
import com.ibm.systemz.pl1.editor.core.parser.Pl1ASTNodeLocator;
import com.ibm.systemz.pl1.editor.core.parser.Pl1ParseController;
import com.ibm.systemz.pl1.editor.core.symbolTable.Symbol;
import com.ibm.systemz.pl1.editor.core.symbolTable.SymbolTable;
import com.ibm.systemz.pl1.editor.core.symbolTable.SymbolTableUtil;
import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.core.feature.FutureTaskExecutor;
import com.ibm.wazi.lsp.common.core.feature.HoverFeatureUtils;
import com.ibm.wazi.lsp.common.telemetry.ServerLanguage;
import com.ibm.wazi.lsp.pli.core.PLILanguageServerPlugin;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import lpg.runtime.IAst;
import lpg.runtime.ILexStream;
import lpg.runtime.IPrsStream;
import lpg.runtime.IToken;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.MarkupContent;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public class HoverHandler {


	public Hover computeHover(TextDocumentPositionParams params, CancelChecker code) {

		HoverUtils.HoverInfo information;

		String uri = params.getTextDocument().getUri();
		Document doc = DocumentsHandler.getDocumentsHandler().getDocument(uri);
		Pl1ParseController ppc = DocumentsHandler.getDocumentsHandler().awaitPl1ParseController(uri, code);

		// The AST is read through FutureTaskExecutor with the cancel checker, so the wait can end
		// when the client cancels.
		IAst astRoot = (IAst) FutureTaskExecutor.supply(() -> (IAst) ppc.getCurrentAst(), code);

		Position position = params.getPosition();
		Integer offset = Utils.toOffset(doc, position.getLine(), position.getCharacter());
		
		IPrsStream is = ppc.getParser().getIPrsStream();
		// Token-level hover returns markdown straight away and skips the symbol lookup and the
		// shared formatter.
		IToken hoveredToken = is.getTokenAtCharacter(offset);
		if (hoveredToken instanceof EnhancedToken) {
			EnhancedToken token = (EnhancedToken) hoveredToken;
			if (token.hasHoverInfo()) {
				return new Hover(new MarkupContent("markdown", token.getHoverText(HoverFormat.MARKDOWN)));
			}
		}

		Object declaration = null;
		Pl1ASTNodeLocator loc = new Pl1ASTNodeLocator(uri);

		// Unlike the definition lookup, there is no retry at offset minus one, so a caret placed
		// just after an identifier finds no symbol here.
		IAst selectedNode = (IAst) loc.findNode(astRoot, offset);

		if (selectedNode instanceof Identifiers) {					
			Identifiers word = (Identifiers) selectedNode;					
			declaration = getDeclaration(word.getDeclaration());
		}

		String content = "";

		if (declaration instanceof Symbol) {

			Symbol symbol = (Symbol) declaration;
			information = HoverUtils.convertHoverInfoToString(symbol, false);

			if (information != null && information.buffer != null)
				content = information.buffer.toString();
		}

		// Content is still empty when the node is not an identifier, no symbol is found, or the
		// symbol has no hover buffer; the include lookup can then yield null, which is passed on
		// to the formatter.
		if(content == null || content.isEmpty()) {
			content = getIncludeFileHoverContent(ppc, offset);
		}

		return new Hover(HoverFeatureUtils.formatHoverContent(content, ServerLanguage.PL1));

	}

	
	/**
	 * Searches outward from the symbol table that encloses the declaration node, parent by parent,
	 * until one holds a symbol for it. The loop stops when a table has no parent or is its own
	 * parent, which keeps a self-parented root from looping forever. Returns null for a null node,
	 * when no table encloses it, or when no table in the chain knows it.
	 */
	public Object getDeclaration(IAst decl) {
		Object retval = null;

		if (decl!=null) {

			SymbolTable table = SymbolTableUtil.getEnclosingSymbolTable(decl);

			if (table!=null) {

				Symbol symbol = table.getSymbol(decl);

				while (symbol==null && table.getParent()!=null && table.getParent()!=table) {

					table = table.getParent();
					symbol = table.getSymbol(decl);
				}

				if (symbol!=null) {

					retval = symbol;
				}
			}
		}

		return retval;

	}



	/**
	 * Scans the child streams of the last good lex results for an include directive whose handler
	 * range covers the offset, with both bounds inclusive, and returns that child's full input
	 * text. A match is found either through a nested stream of the child or through a direct
	 * child's own handler. Returns null when nothing matches or a listed exception is caught.
	 */
	public String getIncludeFileHoverContent(Pl1ParseController ppc, Integer offset) {

		try {
			SectionedPrsStream<?> currentStream = (SectionedPrsStream<?>) ppc.getLastGoodLexResults();
			List<SectionedPrsStream<?>> childStreams = currentStream.getAllChildrenPrsStreams();
			for (SectionedPrsStream<?> child : childStreams) {
				// instanceof is false only for a null lex stream, so this branch runs for every
				// child that has one.
				if (child.getILexStream() instanceof ILexStream) {

					ArrayList<?> ccChildList = child.getChildren();
					for (Object ccChild : ccChildList) {
						if (ccChild instanceof SectionedPrsStream<?>) {
							if ((Object) ((SectionedPrsStream<?>) ccChild).getMessageHandler() instanceof IncludeFileMessageHandler) {
								IncludeFileMessageHandler handler = (IncludeFileMessageHandler) (Object) ((SectionedPrsStream<?>) ccChild).getMessageHandler();
								if (handler.getStart() <= offset && handler.getEnd() >= offset ) {
									// A hit on a nested stream returns the text of the enclosing
									// child, not the nested stream's own text.
									return new String(child.getInputChars());
								}

							}
						}

					}
				}				
				if (child.getParent() == currentStream) {
					if ((Object) child.getMessageHandler() instanceof IncludeFileMessageHandler) {
						IncludeFileMessageHandler handler = (IncludeFileMessageHandler) (Object) child.getMessageHandler();
						if (handler.getStart() <= offset && offset <= handler.getEnd() ) {
							return new String(child.getInputChars());
						}
					}
				}				
			}
			return null;

		} catch (ConcurrentModificationException |OperationCanceledException | NullPointerException e) {
			PLILanguageServerPlugin.logException("Error in getting PL1 Hover info", e);
		}
		return null;
	}



}
