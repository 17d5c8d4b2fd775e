/*
 * Produces LSP completion items for a cursor position by running a fresh PL/I completion engine
 * over the whole document text. computeCompletionItems first prepares the engine by setting the
 * parser line, the parse controller, the include preload flag and the delegate. Each engine
 * proposal then goes through mapSymbols for its kind and computeList for its label, detail and a
 * text edit that replaces the partly typed word. Results accumulate in an instance list, so
 * reusing an instance carries earlier items into later answers.
 */
package com.ibm.wazi.lsp.pli.core.handlers;

import com.ibm.ftt.common.language.manager.contentassist.LanguageParser;
import com.ibm.ftt.common.language.manager.contentassist.Position;
import com.ibm.ftt.language.pli.contentassist.PliCompletionEngine;
import com.ibm.ftt.language.pli.contentassist.PliLanguageParser;
import com.ibm.systemz.pl1.editor.core.parser.Pl1ParseController;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.pli.core.PLILanguageParserDelegate;
import com.ibm.wazi.lsp.pli.core.PLILanguageServerPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

public class CompletionHandler {

	private PliCompletionEngine engine;
	/**
	 * Filled by computeList and returned on every exit of computeCompletionItems, including the
	 * error paths.
	 */
	private final List<CompletionItem> lst = new ArrayList<>();

	public Either<List<CompletionItem>, CompletionList> computeCompletionItems(CompletionParams position,
			CancelChecker code) {
		setEngine(new PliCompletionEngine());
		String uri = position.getTextDocument().getUri();
		// LSP positions are zero-based while the engine's Position is one-based, so LSP (4, 7)
		// becomes (5, 8).
		int line = position.getPosition().getLine() + 1;
		int character = position.getPosition().getCharacter() + 1;

		Document doc = DocumentsHandler.getDocumentsHandler().getDocument(uri);
		Position pos = new Position(line, character);

		Pl1ParseController cpc = DocumentsHandler.getDocumentsHandler().awaitPl1ParseController(uri, code);

		getEngine().getParser().setCurrentLine(line + 1);
		getEngine().setParseController(cpc);
		{ //First set includePreloadComplete to true if it's PliLanguageParser
			LanguageParser parser = getEngine().getParser();
			if (parser instanceof PliLanguageParser) {
				((PliLanguageParser) parser).setIncludePreloadComplete(true, cpc);
			}
		}
		getEngine().getParser().setLanguageParserDelegate(new PLILanguageParserDelegate(getEngine().getParser()));

		com.ibm.ftt.common.language.manager.contentassist.CompletionItem[] completionItems = null;

		try {
			completionItems = engine.computeCompletionItems(uri, pos, doc.get());
			code.checkCanceled();
		} catch (Error e) {
			LanguageServerPlugin.logException("Error in computeCompletionItems", e);
			return Either.forLeft(lst);
		} catch (Exception e) {
			return Either.forLeft(lst);
		}

		/* A mapping of ItemType to CompletionItemKind */
		/* This will help with display of icons */
		for (com.ibm.ftt.common.language.manager.contentassist.CompletionItem item : completionItems) {
			CompletionItem lspItem = new CompletionItem();
			mapSymbols(item, lspItem);
			String insertText = item.getDecoratedProposedString();
			computeList(insertText, item, lspItem, position, line);
		}

		// Cancellation at this point only logs; the converted items are still returned.
		if (code.isCanceled()) {
			PLILanguageServerPlugin.logInfo("Completion request cancelled");
		}

		return Either.forLeft(lst);
	}

	public void computeList(String insertText, com.ibm.ftt.common.language.manager.contentassist.CompletionItem item,
			CompletionItem lspItem, CompletionParams position, int line) {
		// A proposal with no decorated string adds no item.
		if (insertText != null) {
			// offset is how far left of the cursor the edit starts. With current word "DCL" and
			// insert text "XDCL A", match index 1 plus length 3 gives 4; if the word is not found,
			// only its length is used.
			int offset = item.getCurrentWord() == null ? 0 : item.getCurrentWord().length();
			/* Offset measured from the first occurrence of the current word */
			if (offset > 0) {
				int matchIndex = insertText.toUpperCase().indexOf(item.getCurrentWord().toUpperCase());
				if (matchIndex >= 0) {
					offset = matchIndex + offset;
				}
			}
			lspItem.setInsertText(insertText);
			lspItem.setDetail(insertText);
			// line was incremented earlier, so line - 1 restores the zero-based LSP line; the
			// range ends at the original cursor.
			org.eclipse.lsp4j.Position start = new org.eclipse.lsp4j.Position(line - 1,
					position.getPosition().getCharacter() - offset);
			org.eclipse.lsp4j.Range range = new org.eclipse.lsp4j.Range(start, position.getPosition());
			TextEdit textEdit = new TextEdit(range, insertText);

			lspItem.setTextEdit(Either.forLeft(textEdit));

			lspItem.setLabel(item.getProposedString());

			lst.add(lspItem);
		}
	}

	public void mapSymbols(com.ibm.ftt.common.language.manager.contentassist.CompletionItem item,
			CompletionItem lspItem) {
		//@formatter:off
		switch (item.getType()) {
		case 11:
			lspItem.setKind(CompletionItemKind.Variable);
			break;
		case 21:
			lspItem.setKind(CompletionItemKind.File);
			break;
		case 30:
			lspItem.setKind(CompletionItemKind.Function);
			break;
		case 50:
			lspItem.setKind(CompletionItemKind.Interface);
			break;
		case 41:
			lspItem.setKind(CompletionItemKind.Text);
			break;
		default:
			lspItem.setKind(CompletionItemKind.Text);
		}
		//@formatter:on
	}

	public PliCompletionEngine getEngine() {
		return engine;
	}

	public void setEngine(PliCompletionEngine engine) {
		this.engine = engine;
	}
}
