package com.ibm.wazi.lsp.rexx.core.parser;

import com.ibm.wazi.lsp.rexx.core.handlers.InitHandler;
import com.ibm.wazi.lsp.rexx.core.i18n.Messages;
import com.ibm.wazi.lsp.rexx.dependency.grammar.RexxParser;
import com.ibm.wazi.lsp.rexx.dependency.grammar.RexxParserBaseVisitor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.RuleNode;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextEdit;

/**
 * This visitor class can generate code completions for Rexx programs saved into files.
 */
class CodeCompletionVisitor extends RexxParserBaseVisitor<List<CompletionItem>> {

    /**
     * The document for which completion items are requested, as a text document.
     * Note: The purpose behind this is not the completion logic itself, but
     * only generating TextEdit's for CompletionItem's, which require the character
     * offset of a cursor position in a file.
     */
    private Document document;

    /**
     * The requested position for which completions are requested.
     */
    private Position cursor;

    /**
     * A Trie to store built-in functions.
     */
    private final Trie builtInFunctionsTrie;

    /**
     * A Trie to store keyword instructions, like 'option', 'parse', etc.
     */
    private final Trie keywordInstructionsTrie;

    /**
     * A Trie to store all variables found in a file.
     */
    private final Trie variablesTrie;

    /**
     * A Trie to store all constants found in a file.
     */
    private final Trie constantsTrie;

    /**
     * A Trie to store all internal functions found in a file.
     */
    private final Trie internalFunctionsTrie;

    /**
     * An auxiliary data structure to keep track of the data stored in the tries,
     * before visiting a new removing everything found by the current visitor.
     */
    private final Set<String> previousTrieData;

    /**
     * An auxiliary data structure to keep track of the data stored in the tries,
     * after visiting de current visitor.
     */
    private final Set<String> currentTrieData;

    /**
     * The internationalization file library.
     */
    private final Messages messages = new Messages();

    /**
     * Identifiers to get completion items from a trie.
     */
    private static final String KEYWORD_INSTRUCTIONS_TRIE = "KEYWORD_INSTRUCTIONS_TRIE";
    private static final String BUILT_IN_FUNCTIONS_TRIE = "BUILT_IN_FUNCTIONS_TRIE";
    private static final String INTERNAL_FUNCTIONS_TRIE = "INTERNAL_FUNCTIONS_TRIE";
    private static final String VARIABLES_TRIE = "VARIABLES_TRIE";
    private static final String CONSTANTS_TRIE = "CONSTANTS_TRIE";

    /**
     * This attribute defines whether we want to prefix-match in a case-sensitive manner.
     */
    private static final boolean CASE_SENSITIVE_PREFIX_MATCHING = false;

    /* CONSTRUCTORS */

    public CodeCompletionVisitor() {
        // Built-in function and keyword names come from the message bundle keys; the document
        // tries start empty and are refilled on each visit of this instance.
        this.builtInFunctionsTrie = buildTrie(messages.getKeys("BuiltInFunctionName"));
        this.keywordInstructionsTrie = buildTrie(messages.getKeys("KeywordInstructionName"));
        this.variablesTrie = new Trie(CASE_SENSITIVE_PREFIX_MATCHING);
        this.constantsTrie = new Trie(CASE_SENSITIVE_PREFIX_MATCHING);
        this.internalFunctionsTrie = new Trie(CASE_SENSITIVE_PREFIX_MATCHING);
        this.previousTrieData = new HashSet<>();
        this.currentTrieData = new HashSet<>();
    }

    /**
     * Builds a Trie from a list of String arguments.
     */
    private Trie buildTrie(List<String> keys) {
        Trie trie = new Trie(CASE_SENSITIVE_PREFIX_MATCHING);
        for (String key: keys) {
            // Lower-casing here sets the case shown for built-ins and keywords; their detail text
            // upper-cases the name again.
            trie.insert(key.toLowerCase());
        }
        return trie;
    }

    /* PUBLIC API */

    @Override
    public List<CompletionItem> visitProgram_(RexxParser.Program_Context ctx) {
        List<CompletionItem> completions = new ArrayList<>();
        // The symbol at the cursor is the prefix matched against every trie, so setDocument and
        // setCursorPosition must both be called before the visit starts.
        String symbol = RexxSymbolExtractor.extractSymbol(this.document, this.cursor, true);
        // visit all subnodes and populate the tries with stored data
        visitChildren(ctx);
        // when analyzing the same document several times, we have to remove everything
        // that was previously saved in the tries by this visitor
        removePreviousTrieData();
        // from all the tries, retrieve all the options which prefix-match the symbol
        List<String> variableMatches = this.variablesTrie.getPrefixMatches(symbol);
        // Matching must come after removePreviousTrieData, otherwise names that have vanished from
        // the document since the previous visit would still be offered.
        List<String> constantMatches = this.constantsTrie.getPrefixMatches(symbol);
        List<String> internalFunctionMatches = this.internalFunctionsTrie.getPrefixMatches(symbol);
        List<String> builtInFunctionMatches = this.builtInFunctionsTrie.getPrefixMatches(symbol);
        List<String> keywordInstructionMatches = this.keywordInstructionsTrie.getPrefixMatches(symbol);
        // assemble completion items
        completions.addAll(getCompletions(variableMatches, VARIABLES_TRIE));
        completions.addAll(getCompletions(constantMatches, CONSTANTS_TRIE));
        completions.addAll(getCompletions(internalFunctionMatches, INTERNAL_FUNCTIONS_TRIE));
        completions.addAll(getCompletions(builtInFunctionMatches, BUILT_IN_FUNCTIONS_TRIE));
        completions.addAll(getCompletions(keywordInstructionMatches, KEYWORD_INSTRUCTIONS_TRIE));
        // Prepare everything for the next analysis
        moveCurrentTrieData();
        // By this point previousTrieData holds this visit's names, which the next visit of the
        // same document compares against.
        return completions;
    }

    /**
     * Visit all contexts, and saves completions (or entities that might be completed)
     * in internal data structures.
     */
    @Override
    public List<CompletionItem> visitChildren(RuleNode node) {
        // Save the current node contents into the internal data structure
        saveCompletion(node);
        // If the current node has child rules, visit them also
        for (int i = 0; i < node.getChildCount(); i++) {
            ParseTree child = node.getChild(i);
            // Children are visited through accept so that rule nodes reach this method again.
            // Return values are discarded because the data is kept in the tries.
            child.accept(this);
        }
        // Returns null: only visitProgram_ builds the completion list.
        return null;
    }

    /* PRIVATE METHODS */

    /**
     * This method checks all nodes of type node, and if the node is of a type which
     * may contain completions, store it appropriately into the tries.
     */
    private void saveCompletion(RuleNode node) {
        // Dispatch depends on the generated context class names being equal to the strings in
        // Contexts; a node whose class name matches none of them is silently ignored.
        switch(node.getClass().getSimpleName()) {
            case Contexts.VAR_SYMBOL_CONTEXT:
            case Contexts.ASSIGNMENT_CONTEXT:
                saveVariableCompletion(node);
                break;
            case Contexts.SYMBOL_CONTEXT: // constants
                saveConstantCompletion(node);
                break;
            case Contexts.LABEL_CONTEXT:
                saveInternalFunctionCompletion(node);
                break;
        }
    }

    /**
     * This method adds contents of a VAR_SYMBOL_CONTEXT node into the completions
     * trie of variables.
     */
    private void saveVariableCompletion(RuleNode node) {
        // We have to ignore repeated variables
        ParseTree variable = node.getChild(0);
        // Only the first child's text is stored, for variable symbols and assignments alike.
        String text = variable.getText();
        // remove() returns true only when the name was recorded for this trie by the previous
        // visit, so it is still in this trie and is not inserted again. Removing it also keeps it
        // from being deleted after this visit. One set is shared by the variable, constant and
        // internal function tries, with each entry keyed by its trie.
        boolean alreadyInserted = this.previousTrieData.remove(trieKey(VARIABLES_TRIE, text)); // returns TRUE iif the set changed
        if (!alreadyInserted) {
            this.variablesTrie.insert(text);
        }
        this.currentTrieData.add(trieKey(VARIABLES_TRIE, text));
    }

    /**
     * This method adds contents of a SYMBOL_CONTEXT node into the completions trie
     * of constants.
     */
    private void saveConstantCompletion(RuleNode node) {
        ParseTree constant = node.getChild(0);
        // We have to ignore repeated constants
        // Check if the node represents a constant. If the child has children of its own,
        // it cannot represent a constant
        boolean terminal = constant.getChildCount() == 0;
        // Only a first child without children of its own is stored as a constant. Other symbol
        // nodes are skipped and are not recorded in currentTrieData either.
        if (!terminal) {
            return;
        }
        String text = constant.getText();
        boolean alreadyInserted = this.previousTrieData.remove(trieKey(CONSTANTS_TRIE, text)); // returns TRUE iif the set changed
        if (!alreadyInserted) {
            this.constantsTrie.insert(text);
        }
        this.currentTrieData.add(trieKey(CONSTANTS_TRIE, text));
    }

    /**
     * This method keeps track of all internal functions within a document.
     */
    private void saveInternalFunctionCompletion(RuleNode node) {
        // The text of the whole label node is the stored name.
        String text = node.getText();
        boolean alreadyInserted = this.previousTrieData.remove(trieKey(INTERNAL_FUNCTIONS_TRIE, text)); // returns TRUE iif the set changed
        if (!alreadyInserted) {
            this.internalFunctionsTrie.insert(text);
        }
        currentTrieData.add(trieKey(INTERNAL_FUNCTIONS_TRIE, text));
    }

    /**
     * Removes from the tries all elements recorded by this visitor in previous executions.
     */
    private void removePreviousTrieData() {
        // Any name still here was recorded by the previous visit but not seen in this one. It is
        // deleted from the document trie its entry is keyed by. The built-in function and
        // keyword tries are never touched.
        Iterator<String> dataToDelete = this.previousTrieData.iterator();
        while (dataToDelete.hasNext()) {
            String data = dataToDelete.next();
            String name = data.substring(data.indexOf(':') + 1);
            if (data.startsWith(trieKey(VARIABLES_TRIE, ""))) {
                this.variablesTrie.delete(name);
            } else if (data.startsWith(trieKey(CONSTANTS_TRIE, ""))) {
                this.constantsTrie.delete(name);
            } else if (data.startsWith(trieKey(INTERNAL_FUNCTIONS_TRIE, ""))) {
                this.internalFunctionsTrie.delete(name);
            }
        }
    }

    /**
     * Builds the entry recorded for a name stored in the given trie.
     */
    private static String trieKey(String trie, String text) {
        return trie + ":" + text;
    }

    /**
     * Saves the current trie data into a data structure for later deletion.
     */
    private void moveCurrentTrieData() {
        Iterator<String> dataToMove = this.currentTrieData.iterator();
        // previousTrieData is cleared before copying so that names from older visits don't pile
        // up; afterwards it holds exactly the names seen in this visit.
        this.previousTrieData.clear();
        while (dataToMove.hasNext()) {
            this.previousTrieData.add(dataToMove.next());
        }
        // Emptied so that the next visit records only the names it sees itself.
        this.currentTrieData.clear();
    }

    private List<CompletionItem> getCompletions(List<String> matches, String trie) {
        List<CompletionItem> completions = new ArrayList<>();
        // An unknown trie identifier yields an empty list.
        switch (trie) {
            case VARIABLES_TRIE:
                for (String match: matches) {
                    completions.add(buildVariableCompletion(match));
                }
                break;
            case CONSTANTS_TRIE:
                for (String match: matches) {
                    completions.add(buildConstantCompletion(match));
                }
                break;
            case INTERNAL_FUNCTIONS_TRIE:
                for (String match: matches) {
                    completions.add(buildInternalFunctionCompletion(match));
                }
                break;
            case BUILT_IN_FUNCTIONS_TRIE:
                for (String match: matches) {
                    completions.add(buildBuiltInFunctionCompletion(match));
                }
                break;
            case KEYWORD_INSTRUCTIONS_TRIE:
                for (String match: matches) {
                    completions.add(buildKeywordInstructionCompletion(match));
                }
                break;
        }
        return completions;
    }

    private CompletionItem buildBuiltInFunctionCompletion(String match) {
        CompletionItem completion = new CompletionItem();
        // Function items insert the name followed by "()", e.g. match "sub" inserts "sub()".
        completion.setLabel(match+"()");
        completion.setTextEdit(getTextEdit(this.document, this.cursor, match+"()"));
        completion.setKind(CompletionItemKind.Function);
        // The detail text is left out when either isIDz() or isWD4E() reports true.
        if (!InitHandler.getInstance().isIDz() && !InitHandler.getInstance().isWD4E()) {
            completion.setDetail(this.messages.getString("BuiltInFunctionDetail", match.toUpperCase()));
        }
        return completion;
    }

    private CompletionItem buildKeywordInstructionCompletion(String match) {
        CompletionItem completion = new CompletionItem();
        completion.setLabel(match);
        completion.setTextEdit(getTextEdit(this.document, this.cursor, match));
        completion.setKind(CompletionItemKind.Keyword);
        if (!InitHandler.getInstance().isIDz() && !InitHandler.getInstance().isWD4E()) {
            completion.setDetail(this.messages.getString("KeywordInstructionDetail", match.toUpperCase()));
        }
        return completion;
    }

    private CompletionItem buildInternalFunctionCompletion(String match) {
        CompletionItem completion = new CompletionItem();
        completion.setLabel(match+"()");
        completion.setTextEdit(getTextEdit(this.document, this.cursor, match+"()"));
        // Internal functions use the Module kind, the same kind DocumentSymbolVisitor gives to
        // labels.
        completion.setKind(CompletionItemKind.Module);
        return completion;
    }

    private CompletionItem buildVariableCompletion(String match) {
        CompletionItem completion = new CompletionItem();
        completion.setLabel(match);
        completion.setTextEdit(getTextEdit(this.document, this.cursor, match));
        completion.setKind(CompletionItemKind.Variable);
        return completion;
    }

    private CompletionItem buildConstantCompletion(String match) {
        CompletionItem completion = new CompletionItem();
        completion.setLabel(match);
        completion.setTextEdit(getTextEdit(this.document, this.cursor, match));
        completion.setKind(CompletionItemKind.Constant);
        return completion;
    }

    /**
     * Returns the TextEdit applied by a selected code completion item.
     */
    private TextEdit getTextEdit(Document document, Position position, String completion) {
        // The edit replaces the range returned for the symbol at the cursor with the completion
        // text.
        return new TextEdit(RexxSymbolRangeExtractor.extractSymbolRange(document, position), completion);
    }

    /* GETTERS & SETTERS */

    public void setDocument(Document document) {
        this.document = document;
    }

    public void setCursorPosition(Position position) {
        this.cursor = position;
    }
}
