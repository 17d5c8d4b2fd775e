/*
 * Collects every place in a parsed REXX program where the symbol under the cursor appears,
 * compared without regard to case, and returns them as LSP locations. The document and cursor must
 * be set before the visitor is applied to a program node, because visitProgram_ starts by
 * extracting the symbol at that cursor. The walk checks each label, function name, variable
 * symbol, symbol and assignment target it reaches. Matches on labels and function names go to one
 * list, and matches on variables go to another. The list returned depends on which kind of
 * matching node actually contains the cursor, and the function list takes priority if both do.
 */
package com.ibm.wazi.lsp.rexx.core.parser;

import com.ibm.wazi.lsp.rexx.core.LanguageServerActivator;
import com.ibm.wazi.lsp.rexx.dependency.grammar.RexxParser;
import com.ibm.wazi.lsp.rexx.dependency.grammar.RexxParserBaseVisitor;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.RuleNode;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

@SuppressWarnings("nls")
class FindReferenceVisitor extends RexxParserBaseVisitor<List<Location>> {

	private Document document;
	private Position cursor;

	/**
	 * Text found at the cursor by reset; isEmpty records that nothing was found there.
	 */
	private String symbol;
	private boolean isEmpty;
	/**
	 * Set only when a node matches the symbol and also contains the cursor; together with
	 * isVariable it decides which list visitProgram_ returns.
	 */
	private boolean isFunction;
	private boolean isVariable;

	/**
	 * Both lists are filled during a single walk, whatever the cursor's kind, and the choice
	 * between them is made at the end.
	 */
	private final List<Location> referencesForFunction = new ArrayList<>();
	private final List<Location> referencesForVariable = new ArrayList<>();

	public FindReferenceVisitor() {

	}

	/**
	 * Clearing the lists and flags lets one instance be reused across requests; the symbol is
	 * recomputed from the current document and cursor, so both setters must have been called
	 * first.
	 */
	private void reset() {
		this.symbol = RexxSymbolExtractor.extractSymbol(this.document, this.cursor, true);
		this.isEmpty = this.symbol.equals(""); //$NON-NLS-1$
		this.isFunction = false;
		this.isVariable = false;
		this.referencesForFunction.clear();
		this.referencesForVariable.clear();
	}
	
	@Override
	public List<Location> visitProgram_(RexxParser.Program_Context ctx) {
		reset();
		visitChildren(ctx);
		// Return empty array list when:
		// a) we're not looking at a token or
		// b) the token isn't a function or variable (for references,
		// a token can be just a label or a subroutine)
		if (this.isEmpty || (!this.isFunction && !this.isVariable)) {
			return new ArrayList<Location>();
		}
		// The list handed back is the visitor's own field, which the next reset clears.
		return this.isFunction ? this.referencesForFunction : this.referencesForVariable;
	}
	
	@Override
	public List<Location> visitChildren(RuleNode node) {
		boolean shouldCheck = true;
		String type = node.getClass().getSimpleName();
		switch (type) {
			case "LabelContext": //$NON-NLS-1$
			case "Var_symbolContext": //$NON-NLS-1$
			case "Function_nameContext": //$NON-NLS-1$
			case "SymbolContext": //$NON-NLS-1$
				shouldCheck = false;
				checkForReference(node);
				break;
			case "AssignmentContext": //$NON-NLS-1$
				checkForReference(node);
				break;
		}
		if (shouldCheck) {
			for (int i = 0; i < node.getChildCount(); i++) {
				ParseTree child = node.getChild(i);
				child.accept(this);
			}
			return null;
		}
		return null;
	}
	
	// Check if node is a user-defined function, label, assignment, or variable (does not check built-in functions)
	private void checkForReference(RuleNode node) {
		String type = node.getClass().getSimpleName();
		switch (type) {
			case "LabelContext": //$NON-NLS-1$
			case "Function_nameContext": //$NON-NLS-1$
				checkFunction(node);
				break;
			case "Var_symbolContext": //$NON-NLS-1$
			case "SymbolContext": //$NON-NLS-1$
				checkVariable(node);
				break;
			case "AssignmentContext": //$NON-NLS-1$
				checkAssignment(node);
				break;
		}
	}
	
	private void checkFunction(RuleNode node) {
		// Labels and function names share the function list, so a call and the label it reaches
		// are reported together.
		if (isReference(node.getText())) {
			buildFunctionReference(node);

			if (RexxNodeExtractor.nodeContainsPosition(node, this.cursor)) {
				this.isFunction = true;
			}
		}
	}
	
	private void checkVariable(RuleNode node) {
		// A compound symbol, one with dots, is split into segments instead of compared whole.
		if (RexxSymbolExtractor.isCompoundSymbol(node.getText())) {
			extractCompoundSymbolReferences(node);
		} else if(isReference(node.getText())) {
			buildVariableReference(node);

			if (RexxNodeExtractor.nodeContainsPosition(node, this.cursor)) {
				this.isVariable = true;
			}
		}
	}
	
	private void checkAssignment(RuleNode node) {
		// The first child is cast to a terminal, so the grammar must put the target variable
		// there; only that target is checked here, and the rest of the assignment is covered by
		// the descent in visitChildren.
		TerminalNode left = (TerminalNode) node.getChild(0);
		if (RexxSymbolExtractor.isCompoundSymbol(left.getText())) {
			extractCompoundSymbolReferences(left);
		} else if(isReference(left.getText())) {
			buildAssignmentReference(left);

			if (RexxNodeExtractor.nodeContainsPosition(left, this.cursor)) {
				this.isVariable = true;
			}
		}
	}

	private void buildFunctionReference(RuleNode node) {
		String uri = RexxNodeExtractor.extractURI(node);
		Range range = RexxNodeExtractor.extractRange(node);
		Location reference = new Location(uri, range);
		this.referencesForFunction.add(reference);
	}

	private void buildVariableReference(RuleNode node) {
		String uri = RexxNodeExtractor.extractURI(node);
		Range range = RexxNodeExtractor.extractRange(node);
		Location reference = new Location(uri, range);
		this.referencesForVariable.add(reference);
	}

	private void buildAssignmentReference(TerminalNode node) {
		String uri = RexxNodeExtractor.extractURI(node);
		Range range = RexxNodeExtractor.extractRange(node);
		Location reference = new Location(uri, range);
		this.referencesForVariable.add(reference);
	}

	/**
	 * For a.b.c the stem is "a." with its dot, spanning characters 0 to 2. If the cursor symbol
	 * matches the stem, only the stem is recorded and the tails are skipped. Otherwise the loop
	 * visits offsets 2 and 4, yielding b (2 to 3) and c (4 to 5). A cursor anywhere in the whole
	 * node marks it as a variable, not just inside the matching segment.
	 */
	private void extractCompoundSymbolReferences(RuleNode node) {
		String symbol = node.getText();
		
		int start = 0;
		String stem = extractSegment(symbol, start);
		if (isReference(stem)) {
			this.referencesForVariable.add(buildSegmentReference(node, start, stem.length()));

			if (RexxNodeExtractor.nodeContainsPosition(node, this.cursor)) {
				this.isVariable = true;
			}
			return;
		}
		
		// Each pass moves start one past the dot it found, so the next indexOf finds the following
		// dot, and the loop ends after the last tail.
		for (start = symbol.indexOf('.'); start != -1; start = symbol.indexOf('.', start)) {
			start++;
			String tail = extractSegment(symbol, start);
			if (isReference(tail)) {
				this.referencesForVariable.add(buildSegmentReference(node, start, start + tail.length()));
				
				if (RexxNodeExtractor.nodeContainsPosition(node, this.cursor)) {
					this.isVariable = true;
				}
			}
		}
	}
	
	/**
	 * Same segment matching as the rule-node overload, but used for an assignment target, so the
	 * ranges come from that token.
	 */
	private void extractCompoundSymbolReferences(TerminalNode node) {
		String symbol = node.getText();
		
		int start = 0;
		String stem = extractSegment(symbol, start);
		if (isReference(stem)) {
			this.referencesForVariable.add(buildSegmentReference(node, start, stem.length()));

			if (RexxNodeExtractor.nodeContainsPosition(node, this.cursor)) {
				this.isVariable = true;
			}
			return;
		}
		
		for (start = symbol.indexOf('.'); start != -1; start = symbol.indexOf('.', start)) {
			start++;
			String tail = extractSegment(symbol, start);
			if (isReference(tail)) {
				this.referencesForVariable.add(buildSegmentReference(node, start, start + tail.length()));
				
				if (RexxNodeExtractor.nodeContainsPosition(node, this.cursor)) {
					this.isVariable = true;
				}
			}
		}
	}

	private Location buildSegmentReference(RuleNode node, int start, int end) {
		return new Location(RexxNodeExtractor.extractURI(node), extractSegmentRange(node, start, end));
	}

	private Location buildSegmentReference(TerminalNode node, int start, int end) {
		return new Location(RexxNodeExtractor.extractURI(node), extractSegmentRange(node, start, end));
	}

	private Range extractSegmentRange(RuleNode node, int start, int end) {
		Position s = new Position(0, 0);
		Position e = new Position(0, 0);
		Range range = new Range(s, e);
		try {
			ParserRuleContext castedNode = (ParserRuleContext) node;
			s.setLine(castedNode.getStart().getLine() - 1);
			e.setLine(castedNode.getStop().getLine() - 1);
			s.setCharacter(castedNode.getStart().getCharPositionInLine() + start);
			e.setCharacter(castedNode.getStart().getCharPositionInLine() + end);
			range.setStart(s);
			range.setEnd(e);
		} catch (ClassCastException exception) {
			LanguageServerActivator.logException("Could not cast node to type ParserRuleContext", exception); //$NON-NLS-1$
		}
		return range;
	}
	
	private Range extractSegmentRange(TerminalNode node, int start, int end) {
		Token token = node.getSymbol();
		Position s = new Position(token.getLine() - 1, token.getCharPositionInLine() + start);
		Position e = new Position(token.getLine() - 1, token.getCharPositionInLine() + end);
		return new Range(s, e);
	}

	/**
	 * Case-insensitive equality with the cursor symbol is the only matching rule, for every kind
	 * of node.
	 */
	private boolean isReference(String symbol) {
		return this.symbol.toLowerCase().equals(symbol.toLowerCase());
	}
	
	/**
	 * Returns the segment that holds offset. The first segment keeps its trailing dot so a stem
	 * matches as a stem, later segments leave out dots, and an offset past the last dot returns
	 * the final tail. An offset that sits on a dot falls into the segment before it; for a.b.c,
	 * offset 3 gives b.
	 */
	private String extractSegment(String symbol, int offset) {
		int start = 0;
		int end = symbol.indexOf('.');
		if (start <= offset && offset <= end) {
			return symbol.substring(start, end + 1);
		}

		start = end + 1;
		for (end = symbol.indexOf('.', start); end != -1; end = symbol.indexOf('.', start)) {
			if (start <= offset && offset <= end) {
				return symbol.substring(start, end);
			}
			start = end + 1;
		}

		return symbol.substring(start, symbol.length());
	}
	
	/**
	 * Must be set before each visit, because reset reads it.
	 */
	public void setDocument(Document document) {
		this.document = document;
	}

	public void setCursorPosition(Position position) {
		this.cursor = position;
	}

}
