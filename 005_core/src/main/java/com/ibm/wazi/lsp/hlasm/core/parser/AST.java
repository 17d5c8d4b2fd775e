/*
 * Wraps the finished parse state held in an ASTContext and answers editor queries against it:
 * nodes at a position, ranges of a symbol or operation, outline entries, macros and
 * embedded-language flags. Lookups use the context's prebuilt tables first (position table, symbol
 * table, macro map, operation and branch lists) and walk the node tree from the root only when a
 * query can't be answered from a table. getSymbolInformation also writes back into the context,
 * marking branch targets and filling in missing macro URIs.
 */
package com.ibm.wazi.lsp.hlasm.core.parser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolInformation;

//TODO: Encapsulation
public class AST {

    private final ASTContext ctx;

    /**
     * Clears the context's parse-time node stack, so the context must be fully built before an AST
     * is made; later stack calls such as peek or push through it would hit a null stack.
     */
    AST(ASTContext ctx) {
        ctx.setCtxStack(null);
        this.ctx = ctx;
    }

    public void addDiagnostic(Diagnostic diagnostic) {
        ctx.addDiagnostic(diagnostic);
    }

    public boolean inContinuationLineSet(int lineNum) {
        return ctx.inContinuationLineSet(lineNum);
    }

    public ASTNode getRoot() {
        return ctx.getRoot();
    }

    public ASTSymbol getSymbol(String symbol) {
        // The name is upper-cased before lookup, so a match relies on table keys also being
        // upper-case; a null name returns null without touching the table.
        if (symbol != null)
            return ctx.getSymbolTable().get(symbol.toUpperCase());
        return null;
    }

    public List<ASTNode> find(Position p) {
        List<ASTNode> nodes = new ArrayList<>();
        // An exact hit in the position table wins and returns a single node; only on a miss is the
        // whole tree searched.
        if(ctx.getPositionTable().containsKey(p)) {
            nodes.add(ctx.getPositionTable().get((p)));
            return nodes;
        }
        findRecursive(ctx.getRoot(), p, nodes);
        return nodes;
    }

    /**
     * Pre-order walk: a containing parent is added before its children, so outer nodes come before
     * inner ones in the result.
     */
    private void findRecursive(ASTNode node, Position p, List<ASTNode> nodes) {
        if (node == null)
            return;

        if (node.containsPosition(p))
            nodes.add(node);

        for (ASTNode child : node.getChildren())
            findRecursive(child, p, nodes);
    }

    public List<Range> findSymbolRanges(String symbol) {
        List<Range> ranges = new ArrayList<>();
        findSymbolRangesRecursive(ctx.getRoot(), symbol, ranges);
        return ranges;
    }

    private void findSymbolRangesRecursive(ASTNode node, String symbol, List<Range> ranges) {
        if (node == null)
            return;

        if(node instanceof ASTSymbol) {
            ASTSymbol sym = (ASTSymbol)node;
            // Matches ignoring case, or, for a dotted name, any symbol that contains it but does
            // not start with it: searching ".FLD" matches "REC.FLD".
            if((sym.getSymbol(false).equalsIgnoreCase(symbol)) ||
                    (symbol.startsWith(".") && sym.getSymbol(false).contains(symbol) && !sym.getSymbol(false).startsWith(symbol)))
                ranges.add(node.getRange());
        } else if(node instanceof ASTOperand) {
            ASTOperand operand = (ASTOperand)node;
            // Operands hold symbol references inside their text, so they report their own ranges;
            // recursion still continues into the children.
            ranges.addAll(operand.getSymbolRanges(symbol));
        }
        for (ASTNode child : node.getChildren())
            findSymbolRangesRecursive(child, symbol, ranges);
    }

    public List<Range> findOperationRanges(String operationName) {
        if (operationName == null)
            return new ArrayList<>();
        List<Range> ranges = new ArrayList<>();
        List<ASTOperation> operations = ctx.getOperations();
        for(ASTOperation operation: operations) {
            // Scans the flat operation list, not the tree, and compares case-sensitively.
            if(operation.getOperation().equals(operationName))
                ranges.add(operation.getRange());
        }
        return ranges;
    }

    public List<SymbolInformation> getSymbolInformation(String uri) {

        List<SymbolInformation> nodes = new ArrayList<>();
        // Tracks branch targets already emitted so each one is added at most once by the first
        // pass.
        HashSet<ASTSymbol> branches = new HashSet<>();

        for (ASTOperation operation : ctx.getBranches()) {
            for (ASTNode operand : operation.children) {
                if (operand instanceof ASTOperand)
                    findBranchSymbols(branches, nodes, operand, uri);
            }
        }

        for (ASTSymbol symbol : ctx.getSymbolTable().values()) {
            if (symbol.shouldBeInOutline(uri))
                nodes.add(symbol.getSymbolInformation());
        }

        // Macros without a URI are given this document's URI as a lasting side effect before being
        // reported.
        ctx.getMacroMap().values().forEach(macro -> {
            if(macro.getURI() == null)
                macro.setURI(uri);
            nodes.add(macro.getSymbolInformation());
        });
        return nodes;
    }

    private void findBranchSymbols(HashSet<ASTSymbol> branches, List<SymbolInformation> nodes, ASTNode operand, String uri) {
        for (ASTOperand.SymbolsInOperandTokenizer.OperandSymbol operandSymbol : ((ASTOperand) operand).getOperandSymbols()) {
            // The operand token is looked up as-is, without the upper-casing getSymbol applies.
            if (ctx.getSymbolTable().containsKey(operandSymbol.getToken())) {
                ASTSymbol symbol = ctx.getSymbolTable().get(operandSymbol.getToken());
                // Only targets defined in the requested document are reported, and each one is
                // flagged as a branch target on the symbol itself.
                if (!branches.contains(symbol) && symbol.getURI().equals(uri)) {
                    symbol.setIsBranchTarget(true);
                    nodes.add(symbol.getSymbolInformation());
                    branches.add(symbol);
                }
            }
        }
    }

    public ASTMacro getMacro(String operation) {
        if(operation == null)
            return null;
        // TODO: If macro is lookup is null, there is a chance the file is a copy member
        // this means macro of interest is not part of the main AST
        // consult AST cache to find right one
        return getCtx().getMacroMap().get(operation.toUpperCase());
    }

    public List<ASTSymbol> findSymbols() {
        // Returns a new list, so changing it does not alter the symbol table.
        return new ArrayList<>(ctx.getSymbolTable().values());
    }

    public Set<ASTOperand> getCopySet() { return ctx.getCopySet(); }

    public List<Diagnostic> getDiagnostics() {
        return ctx.getDiagnostics();
    }

    public void addSymbol(ASTSymbol symbol) {
        ctx.addSymbol(symbol);
    }

    public ASTContext getCtx() {
        return ctx;
    }

    public boolean containsSQL() {
        if (ctx != null && ctx.containsSQL()) {
            return true;
        }
        return false;
    }

	public boolean containsCICS() {
		if (ctx != null && ctx.containsCICS()) {
			return true;
		}
		return false;
	}

	public boolean containsDLI() {
		if (ctx != null && ctx.containsDLI()) {
			return true;
		}
		return false;
    }
    
    public boolean containsMQ() {
        // Always false; nothing records MQ usage.
        return false;
    }
}
