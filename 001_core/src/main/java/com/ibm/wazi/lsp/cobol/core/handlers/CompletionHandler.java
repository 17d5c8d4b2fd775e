package com.ibm.wazi.lsp.cobol.core.handlers;

import com.ibm.ftt.common.language.manager.contentassist.Position;
import com.ibm.systemz.cobol.editor.contentassist.CobolHybridCompletionEngine;
import com.ibm.systemz.cobol.editor.core.parser.CobolParseController;
import com.ibm.wazi.lsp.cobol.core.CobolLanguageParserDelegate;
import com.ibm.wazi.lsp.cobol.core.CobolLanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

/**
 * Handler class to find the completion code/content for each document.
 *
 */

public class CompletionHandler {
    /**
     * Replaced with a new engine at the start of every request.
     */
    private CobolHybridCompletionEngine engine;

    /**
     * Filled by computeList and returned as is. Nothing here clears it between calls.
     */
    private final List<org.eclipse.lsp4j.CompletionItem> lst = new ArrayList<>();

    public Either<List<org.eclipse.lsp4j.CompletionItem>, CompletionList> computeCompletionItems(CompletionParams position, CancelChecker code) {
        setEngine(new CobolHybridCompletionEngine());
        String uri = position.getTextDocument().getUri();
        // LSP positions are zero-based, while the engine uses one-based ones. For example, LSP
        // line 0, character 4 becomes 1, 5.
        int line = position.getPosition().getLine() + 1;
        int character = position.getPosition().getCharacter() + 1;
        Document doc = DocumentsHandler.getDocumentsHandler().getDocument(uri);
        Position pos = new Position(line, character);

        CobolParseController cpc = DocumentsHandler.getDocumentsHandler().awaitCobolParseController(uri, code);

        getEngine().getParser().setCurrentLine(line + 1);
        getEngine().setParseController(cpc);
        getEngine().getParser().setCopybookPreloadComplete(true, cpc);
        getEngine().getParser().setLanguageParserDelegate(new CobolLanguageParserDelegate(getEngine().getParser()));

        com.ibm.ftt.common.language.manager.contentassist.CompletionItem[] completionItems = null;
        // Errors and other exceptions are logged and return the current list. That
        // includes the CancellationException thrown by checkCanceled, so cancellation here yields
        // a result, not a failure.
        try {
            completionItems = engine.computeCompletionItems(uri, pos, doc.get());
            code.checkCanceled();
        } catch (Error e) {
            LanguageServerPlugin.logException("Error in computeCompletionItems", e);
            return Either.forLeft(lst);
        } catch (Exception e) {
            LanguageServerPlugin.logException("Exception in computeCompletionItems", e);
            return Either.forLeft(lst);
        }

        for (com.ibm.ftt.common.language.manager.contentassist.CompletionItem item : completionItems) {
            org.eclipse.lsp4j.CompletionItem lspItem = new org.eclipse.lsp4j.CompletionItem();
            mapSymbols(item, lspItem);
            String insertText = item.getDecoratedProposedString();

            computeList(insertText, item, position, lspItem, line);

        }

        // Cancellation after conversion is only logged; the full list is still returned.
        if (code.isCanceled()) {
            CobolLanguageServerPlugin.logInfo("Completion request cancelled");
        }

        return Either.forLeft(lst);
    }

    /**
     * Converts a completion engine item into an LSP item and adds it to the list.
     *
     * @param insertText
     *            the text to insert
     * @param item
     *            the Hybrid Completions Engine item
     * @param position
     *            the completion request parameters
     * @param lspItem
     *            org.eclipse.lsp4j.CompletionItem
     * @param line
     *            the one-based line of the request
     */
    public void computeList(String insertText, com.ibm.ftt.common.language.manager.contentassist.CompletionItem item,
            CompletionParams position, org.eclipse.lsp4j.CompletionItem lspItem, int line) {

        // Items without insert text are dropped from the result.
        if (insertText != null) {
            // The offset is how far before the cursor the edit starts. For example, current word
            // "DIS" in "DISPLAY" gives index 0 and offset 3, so a cursor at character 10 starts
            // the edit at 7.
            int offset = item.getCurrentWord() == null ? 0 : item.getCurrentWord().length();
            // Extend the offset to the end of the current word as found in the insert text
            if (offset > 0) {
                int matchIndex = insertText.toUpperCase().indexOf(item.getCurrentWord().toUpperCase());
                // When the word does not occur in the insert text, the offset stays at the word's
                // length.
                if (matchIndex >= 0) {
                    offset = matchIndex + offset;
                }
            }
            lspItem.setInsertText(insertText);

            lspItem.setDetail(insertText);

            // Uses the zero-based line and the raw LSP character. The range begins offset
            // characters before the cursor and ends at the cursor.
            org.eclipse.lsp4j.Position start = new org.eclipse.lsp4j.Position(line - 1,
                    position.getPosition().getCharacter() - offset);
            org.eclipse.lsp4j.Position end = new org.eclipse.lsp4j.Position(line - 1,
                    position.getPosition().getCharacter());
            Range range = new Range(start, end);

            final TextEdit textEdit = new TextEdit(range, insertText);
            lspItem.setTextEdit(Either.forLeft(textEdit));

            lspItem.setLabel(item.getDisplayString());
            lst.add(lspItem);
        }
    }

    /**
     * Maps the completion engine item type to an LSP completion item kind.
     *
     * @param item
     *            CompletionItem, The Hybrid Completions Engine Item
     * @param lspItem
     *            org.eclipse.lsp4j.CompletionItem, The LSP item
     */
    public void mapSymbols(com.ibm.ftt.common.language.manager.contentassist.CompletionItem item,
            org.eclipse.lsp4j.CompletionItem lspItem) {
        // Engine types not listed here map to Text.
        switch (item.getType()) {
        case 30:
            lspItem.setKind(CompletionItemKind.Function);
            break;
        case 11:
            lspItem.setKind(CompletionItemKind.Variable);
            break;
        case 21:
            lspItem.setKind(CompletionItemKind.File);
            break;
        case 41:
            lspItem.setKind(CompletionItemKind.Text);
            break;
        case 50:
            lspItem.setKind(CompletionItemKind.Keyword);
            break;
        default:
            lspItem.setKind(CompletionItemKind.Text);
            break;
        }
    }

    /**
     * @return the engine
     */
    public CobolHybridCompletionEngine getEngine() {
        return engine;
    }

    /**
     * @param engine
     *            the engine to set
     */
    public void setEngine(CobolHybridCompletionEngine engine) {
        this.engine = engine;
    }

}
