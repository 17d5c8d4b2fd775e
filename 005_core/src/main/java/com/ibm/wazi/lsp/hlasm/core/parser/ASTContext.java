/*
 * Holds the mutable state of one parse: the tokenizer that feeds tokens through hasNext and next,
 * a root node, and a stack of open nodes that starts with the root. While parsing, callers push
 * and pop operation and macro nodes and record symbols, diagnostics, branches, macros, copy
 * operands and embedded-language flags. The getters hand out the live collections, so later writes
 * through them change this context. Once an AST wraps the context, its stack is cleared.
 */
package com.ibm.wazi.lsp.hlasm.core.parser;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.Position;

public class ASTContext {

    private final HLASMTokenizer tokenizer;
    private final ASTNode root;

    /**
     * Symbols keyed by source line; filled only by the line-aware addSymbol.
     */
    private final Map<Integer, ASTSymbol> symbolMap;
    private final List<Diagnostic> diagnostics;
    private final List<ASTOperation> branches;
    private final List<ASTOperation> operations;
    private final Set<Character> continuationCharSet;
    private final Map<String, ASTMacro> macroMap;

    private final Set<ASTOperand> copySet;

    /**
     * Symbols keyed by getSymbol(true); a later symbol with the same key replaces the earlier one.
     */
    private final Map<String, ASTSymbol> symbolTable;
    private final Map<Position, ASTNode> positionTable;
    private Deque<ASTNode> ctxStack;
    /**
     * Non-duplicate symbols in the order they were added, kept apart from the table, which holds
     * only one symbol per key.
     */
    private final List<ASTSymbol> symbolList;

    private boolean containsSQL = false;
	private boolean containsCICS = false;
	private boolean containsDLI = false;

    ASTContext(String document) {
        tokenizer = new HLASMTokenizer(document);
        root = new ASTNode(null, null, null);
        diagnostics = new ArrayList<>();
        branches = new ArrayList<>();
        operations = new ArrayList<>();
        continuationCharSet = new HashSet<>();
        macroMap = new HashMap<>();
        copySet = new HashSet<>();
        symbolMap = new HashMap<>();
        symbolTable = new HashMap<>();
        positionTable = new HashMap<>();
        ctxStack = new ArrayDeque<>();
        // The root is the bottom of the stack, so nodes pushed later become the current context
        // and popping returns to the root.
        ctxStack.push(root);
        symbolList = new ArrayList<>();
    }

    public boolean inContinuationLineSet(int lineNum) {
        return tokenizer.getContinuationLineSet().contains(lineNum);
    }

    protected void exit() {
        exitOperationContext();
    }

    protected boolean inMacro() {
        return ctxStack.peek() instanceof ASTMacro;
    }

    protected void addBranch(ASTOperation operation) {
        branches.add(operation);
    }

    /**
     * Writes to the line map, the name table and, unless the symbol is a duplicate, the ordered
     * list; the overload below skips the line map.
     */
    protected void addSymbol(int line, ASTSymbol symbol) {
        symbolMap.put(line, symbol);
        symbolTable.put(symbol.getSymbol(true), symbol);

        if(!symbol.isDuplicate())
            symbolList.add(symbol);
    }

    protected void addSymbol(ASTSymbol symbol) {
        symbolTable.put(symbol.getSymbol(true), symbol);
        if(!symbol.isDuplicate())
            symbolList.add(symbol);
    }

    public boolean hasSymbol(String symbol) {
        if (symbolTable.get(symbol) != null)
            return true;
        return false;
    }
    
    public boolean hasSymbol(List<String> symbols) {
        // True when at least one name is present; an empty list gives false.
        return symbols.stream().anyMatch(symbol -> symbolTable.get(symbol) != null);
    }

    public boolean hasSymbol(int line) {
        if(symbolMap.get(line) != null)
            return true;
        return false;
    }

    public ASTSymbol getSymbol(int line) {
        return symbolMap.get(line);
    }

    public ASTSymbol getSymbol(String symbol) {
        return symbolTable.get(symbol);
    }

    /**
     * Pops only a plain operation; a macro on top stays open until it is popped explicitly, and
     * the root is never removed here.
     */
    protected void exitOperationContext() {
        if(ctxStack.peek() instanceof ASTOperation && !(ctxStack.peek() instanceof ASTMacro))
            ctxStack.pop();
    }

    protected boolean hasNext() {
        return tokenizer.hasNext();
    }

    protected HLASMToken next() {
        return tokenizer.next();
    }

    protected ASTNode getRoot() {
        return root;
    }

    public void addDiagnostic(Diagnostic diagnostic) {
        diagnostics.add(diagnostic);
    }

    void addMacro(String macroName, ASTMacro macro) {
        macroMap.put(macroName.toUpperCase(), macro);
    }

    protected void addContinuationChar(Character ch) {
        continuationCharSet.add(ch);
    }

    protected ASTNode peek() {
        return ctxStack.peek();
    }

    protected ASTNode pop() {
        return ctxStack.pop();
    }

    protected void push(ASTNode node) {
        ctxStack.push(node);
    }

    public void addToCopySet(ASTOperand operand) {
        copySet.add(operand);
    }

    public List<Diagnostic> getDiagnostics() {
        return diagnostics;
    }

    public List<ASTOperation> getOperations() {
        return operations;
    }

    public Map<String, ASTSymbol> getSymbolTable() {
        return symbolTable;
    }

    public Map<Position, ASTNode> getPositionTable() {
        return positionTable;
    }

    public Set<ASTOperand> getCopySet() {
        return copySet;
    }

    public List<ASTOperation> getBranches() {
        return branches;
    }

    public Map<String, ASTMacro> getMacroMap() {
        return macroMap;
    }
    protected void setCtxStack(Deque<ASTNode> ctxStack) {
        this.ctxStack = ctxStack;
    }

    public List<ASTSymbol> getSymbolList() {
        return symbolList;
    }

    /**
     * Case-sensitive substring test on the operation text, so "EXEC SQL" sets the SQL flag but
     * "exec sql" does not. Flags are only ever set, never cleared.
     */
    public void markEmbeddedLanguages(String operation) {
        if(operation == null)
            return;
        // Once all three are set, nothing further can change, so the checks are skipped.
        if(containsSQL && containsCICS && containsDLI)
            return;
        if(!containsSQL && operation.contains("SQL")) {
            containsSQL = true;
        }
        if(!containsCICS && operation.contains("CICS")) {
            containsCICS = true;
        }
        if(!containsDLI && operation.contains("DLI")) {
            containsDLI = true;
        }
    }

    public boolean containsSQL() {
        return this.containsSQL;
    }

	public boolean containsCICS() {
		return this.containsCICS;
	}

	public boolean containsDLI() {
		return this.containsDLI;
	}
}
