package com.ibm.wazi.lsp.rexx.core.parser;

import com.ibm.wazi.lsp.rexx.core.LanguageServerActivator;
import com.ibm.wazi.lsp.rexx.dependency.grammar.RexxParser;
import com.ibm.wazi.lsp.rexx.dependency.grammar.RexxParserBaseVisitor;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.RuleNode;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.SymbolKind;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.util.Preconditions;

/**
 * This visitor class can generate document symbols for the entire document.
 */
class DocumentSymbolVisitor extends RexxParserBaseVisitor<List<Either<SymbolInformation, DocumentSymbol>>> {

	/**
	 * Rexx labels are treated in a special manner since they have to be updated
	 * when a nearby procedure is discovered. These labels are parsed as LabelContext
	 * objects and treated in the visitChildren method. This attribute keeps track of the
	 * last LabelContext discovered in a file.
	 */
	private SymbolInformation lastLabel = null;

	/**
	 * This method starts the visitor, and is identified by the ANTLR parser
	 * to start visiting the parser's contents. If the visiting fails, make sure
	 * that the provided context is of the same type provided to the ANTLR
	 * generated visitor.
	 */
	@Override
	public List<Either<SymbolInformation, DocumentSymbol>> visitProgram_(RexxParser.Program_Context ctx) {
		// we have to clean up the lastLabel attrib, otherwise it remains from previous analyses of the same document
		lastLabel = null;
		// return the result of the children node visitations
		return visitChildren(ctx);
	}

	/**
	 * The only node type implemented by this method is Program_Context, so this method
	 * will be called for all remaining node types.
	 * The method uses the getSymbol method to check if the current node is of a type
	 * which holds any relevant symbol information. If that is the case, create a
	 * SymbolInformation object from the subnode which contains symbol information.
	 */
	@Override // this method is from the internal ANTLR implementation, and this annotation is meant to prevent overlooking any typos on its declaration
	public List<Either<SymbolInformation, DocumentSymbol>> visitChildren(RuleNode node) {
		// Save the actual node as symbol from the internal data structure
		List<Either<SymbolInformation, DocumentSymbol>> symbols =  new ArrayList<>();
		// Only labels produce a symbol; procedures only change the name of the preceding label.
		SymbolInformation currentSymbol = getSymbol(node);
		if (currentSymbol != null) {
			symbols.add(Either.forLeft(currentSymbol));
		}
		// If the current node has child nodes, visit them also. Call recursively on each child and
		// add them to the symbols list
		for (int i = 0; i < node.getChildCount(); i++) {
			ParseTree childNode = node.getChild(i);
			// given that the ANTLR parser does not implement each children separately, but using the accept method,
			// we also have to kind of recursively use the accept method
			List<Either<SymbolInformation, DocumentSymbol>> childSymbols = childNode.accept(this);
			// Terminal nodes go to visitTerminal, whose default result is null, hence the check.
			if (childSymbols != null) {
				symbols.addAll(childSymbols);
			}
		}
		// Finally, return the complete symbols list
		return symbols;
	}

	/**
	 * getSymbol checks the type of the current node to be visited, and returns a SymbolInformation
	 * if the given node is of any relevant type, and null otherwise.
	 * @param node The node object which must be checked.
	 * @return A SymbolInformation object if node contains relevant information, and null otherwise.
	 */
	private SymbolInformation getSymbol(RuleNode node) {
		switch (node.getClass().getSimpleName()) {
		    case Contexts.LABEL_CONTEXT:
			    // Nodes are visited in pre-order, so lastLabel is always the most recent label
			    // before a later procedure in the document.
			    lastLabel = buildSymbol(node);
			    return lastLabel;
		    case Contexts.PROCEDURE_CONTEXT:
		    	if (lastLabel != null) {
		    		// The label's SymbolInformation is already in the result list, so renaming it
		    		// here updates that entry. For example, "sub:" followed by "procedure expose a
		    		// b" can become "sub: procedure expose a b".
		    		lastLabel.setName(lastLabel.getName()+" "+extractProcedureName(node));
		    	}
		    	// Reset so that only the first procedure after a label is attached to it. A
		    	// procedure with no label before it changes nothing.
		    	lastLabel = null;
		}
		// if node is not any of the supported context types above, return null
		return null;
	}

	/**
	 * A SymbolInformation might have the following attributes (and must have them for the list reporter to work):
	 * - A name (all relevant information must be integrated into one string)
	 * - A container name
	 * - A symbol kind
	 * - A location
	 * @param node The node object for which a SymbolInformation is to be built.
	 * @return A SymbolInformation build upon node, with all required fields set.
	 */
    private SymbolInformation buildSymbol(RuleNode node) {
    	SymbolInformation symbol = new SymbolInformation();
    	symbol.setName(extractName(node));
    	symbol.setContainerName(extractContainerName(node));
    	symbol.setKind(extractSymbolKind(node));
    	symbol.setLocation(extractLocation(node));
    	return symbol;
    }

    /**
     * This method retrieves the name for the provided node context.
     * @param node A context from which the name must be retrieved.
     * @return The name corresponding to the given context, a suitable substitute, or '?'.
     */
    private String extractName(RuleNode node) {
    	String name;
    	switch (node.getClass().getSimpleName()) {
    	    case Contexts.LABEL_CONTEXT:
    	    	// The colon is appended to the label text in the shown name.
    	    	name = node.getText()+":";
    	    	break;
    	    default:
    	    	name = "?";
    	}
    	// given that a name should be returned, we have to check that the returned
    	// value is not null, or throw an exception
    	return Preconditions.checkNotNull(name, "name");
    }

    /**
     * This method extracts the procedure name and provided exposed variables, if any.
     */
    private String extractProcedureName(RuleNode node) {
    	// Child 0 gives the keyword text, child 1 (if present) is appended, and each child of
    	// child 2 is appended with a leading space.
    	String name = node.getChild(0).getText();
    	boolean hasExposeKeyword = node.getChildCount() > 1;
    	boolean hasExposeKeywordVariableList = node.getChildCount() > 2;
    	if (hasExposeKeyword) {
    		name += " "+node.getChild(1).getText();
    	}
    	if (hasExposeKeywordVariableList) {
    		ParseTree variableList = node.getChild(2);
    		for (int c = 0; c < variableList.getChildCount(); c++) {
    			name += " "+variableList.getChild(c).getText();
    		}
    	}
    	return name;
    }

    /**
     * This method extracts the container name for a given context.
     * The container name for a RuleNode object is the name of its parent, or null if the object has no parent.
     * @param node The node from which the container name must be extracted.
     * @return The container name for node as string, or null.
     */
    private String extractContainerName(RuleNode node) {
    	String containerName = null;
    	if (node.getParent() != null) {
    		// The container is the parent rule's class name, not the name of another symbol.
    		containerName = node.getParent().getClass().getSimpleName();
    	}
    	return containerName;
    }

    /**
     * Extract a symbol kind for a rule node.
     */
    private SymbolKind extractSymbolKind(RuleNode node) {
    	SymbolKind kind;
    	switch (node.getClass().getSimpleName()) {
    	    case Contexts.LABEL_CONTEXT: // labels are Rexx modules, and a module is a kind of file
    	    	kind = SymbolKind.Module;
    	    	break;
    	    default:
    	    	kind = SymbolKind.File;
    	}
    	// given that a kind should be returned, we have to check that the returned
    	// value is not null, or throw an exception
    	return Preconditions.checkNotNull(kind, "kind");

    }

    /**
     * Extract a location for the SymbolInformation, or fail.
     */
    private Location extractLocation(RuleNode node) {
    	Location location = new Location();
    	location.setUri(extractURI(node));
    	location.setRange(extractRange(node));
    	return Preconditions.checkNotNull(location, "location");
    }

    /**
     * This method extracts a rule node's uri.
     */
    private String extractURI(RuleNode node) {
    	String uri = "";
    	try {
    		// this method requires that RuleNode node's actual class
    		// is an instance of ParserRuleContext
    		ParserRuleContext castedNode = (ParserRuleContext) node;
    		// A null source name makes checkNotNull throw; a failed cast leaves the uri as "".
    		uri = castedNode.getStart().getInputStream().getSourceName();
    	} catch (ClassCastException e) {
    		LanguageServerActivator.logException("Could not cast node to type ParserRuleContext", e);
    	}
    	return Preconditions.checkNotNull(uri, "uri");
    }

    /**
     * This method extracts a suitable range from a given node in a file.
     */
    private Range extractRange(RuleNode node) {
    	// Create Range object to return, but define both positions immediately,
    	// so start and stop are properly initialized.
    	Position start = new Position(0, 0);
    	// If the cast fails, the range stays 0:0 to 0:0.
    	Position stop = new Position(0, 0);
    	Range range = new Range(start, stop);
    	try {
    		// this method requires that RuleNode node's actual class
    		// is an instance of ParserRuleContext
    		ParserRuleContext castedNode = (ParserRuleContext) node;
    		// set all properties of Range accordingly
    		start.setLine(castedNode.getStart().getLine()-1); // token lines are 1-based, positions are 0-based
    		// A token on line 3 gives Position line 2.
    		stop.setLine(castedNode.getStop().getLine()-1); // token lines are 1-based, positions are 0-based
    		start.setCharacter(castedNode.getStart().getCharPositionInLine());
    		// The end is the start column of the stop token, so the range ends where the last
    		// token begins, not after it.
    		stop.setCharacter(castedNode.getStop().getCharPositionInLine());
    		range.setStart(start);
    		range.setEnd(stop);
    	} catch (ClassCastException e) {
    		LanguageServerActivator.logException("Could not cast node to type ParserRuleContext", e);
    	}
    	return Preconditions.checkNotNull(range, "range");
    }
}
