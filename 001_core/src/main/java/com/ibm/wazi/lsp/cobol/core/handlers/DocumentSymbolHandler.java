package com.ibm.wazi.lsp.cobol.core.handlers;

import com.ibm.ftt.common.language.cobol.outline.CobolOutlineParserDelegate;
import com.ibm.ftt.common.language.cobol.outline.CobolParseNode;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.SymbolKind;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

/**
 * Builds the hierarchical outline for a COBOL document from the outline parser's nodes.
 */
public class DocumentSymbolHandler {
	/**
	 * Entry point for document symbol special feature
	 * 
	 * @param params - the document symbol request parameters
	 * @param code   - the cancellation checker
	 * @return the list of found symbols
	 */
	public List<Either<SymbolInformation, DocumentSymbol>> getSymbols(DocumentSymbolParams params,
			CancelChecker code) {
		// A null checker skips this check.
		if (code != null && code.isCanceled()) {
			LanguageServerPlugin.logInfo("Document symbol request cancelled");
			return new ArrayList<>();
		}
		String uri = params.getTextDocument().getUri();
		if (uri != null) {
			Document document = DocumentsHandler.getDocumentsHandler().getDocument(uri);
			if (document != null) {
				// The whole current text of the open document is parsed; an unknown uri or missing
				// document gives an empty list.
				return getSymbols(document.get(), code);
			}
		}
		return new ArrayList<>();
	}

	/**
	 * Parses raw text into outline symbols. A NullPointerException from the parser counts as no
	 * result, which gives an empty list.
	 */
	public List<Either<SymbolInformation, DocumentSymbol>> getSymbols(String text, CancelChecker code) {
		CobolParseNode[] nodes = null;
		try {
			CobolOutlineParserDelegate parsingDelegate = new CobolOutlineParserDelegate();
			nodes = parsingDelegate.parse(text);
		} catch (NullPointerException e) {
		}
		if (nodes == null) {
			return new ArrayList<Either<SymbolInformation, DocumentSymbol>>();
		}
		code.checkCanceled();
		// The repair must run before symbol creation, because createDocumentSymbols only follows
		// getChildren.
		ensureValidTreeStructure(nodes);
		return createDocumentSymbols(nodes);
	}

	/**
	 * ensures a valid tree structure by ensuring that all the sibling nodes refer
	 * to the same parent before constructing the treeView.
	 *
	 * @param nodes list of {@link CobolParseNode} for which valid tree structure
	 *              need to be ensured.
	 *
	 */
	private void ensureValidTreeStructure(CobolParseNode[] nodes) {
		// Each node and its whole getNext chain are visited. Any node missing from its parent's
		// children is appended there; a node already listed is not added again.
		for (CobolParseNode nodeT : nodes) {
			CobolParseNode node = nodeT;
			while (node != null) {
				CobolParseNode parent = node.getParent();
				if (parent != null) {
					List<CobolParseNode> siblings = parent.getChildren();
					if (siblings == null || !siblings.contains(node))
						parent.addChild(node);
				}
				node = node.getNext();
			}
		}

	}
	
	/**
	 * creates list of {@link DocumentSymbol} for each node in the list of nodes
	 * provided
	 *
	 * @param nodes list of {@link CobolParseNode} for which
	 *              {@link DocumentSymbol} need to be created.
	 *
	 * @return list of {@link DocumentSymbol}
	 */
	private static List<Either<SymbolInformation,DocumentSymbol>> createDocumentSymbols(CobolParseNode[] nodes) {
		List<Either<SymbolInformation, DocumentSymbol>> symbols = new ArrayList<>();
		// Every array element becomes a top-level symbol, and its children are converted
		// recursively.
		for (CobolParseNode node : nodes) {
			DocumentSymbol symbol = createDocumentSymbol(node);
			Either<SymbolInformation, DocumentSymbol> symbol1 = Either.forRight(symbol);
			symbols.add(symbol1);
		}
		return symbols;
	}
	
	
	/**
	 * creates a {@link DocumentSymbol} from the passed {@link CobolParseNode}
	 *
	 * @param node the {@link CobolParseNode} that is used to populate
	 *             {@link DocumentSymbol}
	 *
	 * @return {@link DocumentSymbol}
	 */
	private static DocumentSymbol createDocumentSymbol(CobolParseNode node) {
		DocumentSymbol symbol = new DocumentSymbol();
		String nodeName = node.getLabel();
		// A null or empty label leaves the symbol name unset.
		if (nodeName != null && !nodeName.equals("")) {
			symbol.setName(nodeName);
		}
		Range range = extractRange(node);
		symbol.setRange(range);
		// The selection range is the same object as the full range.
		symbol.setSelectionRange(range);
		symbol.setKind(extractKind(node));
		List<CobolParseNode> children = node.getChildren();
		// Null children leave the symbol's children unset, while an empty list sets an empty
		// children list.
		if (children != null) {
			List<DocumentSymbol> childSymbols = new ArrayList<>();
			for (CobolParseNode child : children) {
				childSymbols.add(createDocumentSymbol(child));
			}
			symbol.setChildren(childSymbols);
		}
		return symbol;
	}
	
	
	/**
	 * Gets the range from the provided {@link CobolParseNode}
	 *
	 * @param outlineNode from which the range needs to be extracted
	 *
	 * @return the Range extracted from the passed {@link CobolParseNode}
	 */
	private static Range extractRange(CobolParseNode outlineNode) {
		int line = outlineNode.getLine();
		int endLine = outlineNode.getEndline();
		// An end line of 0 makes the symbol span only its start line.
		if (endLine == 0)
			endLine = line;
		// Lines drop to 0-based, and the range always runs from column 0 to character 73. For
		// example, line 10 with end line 12 gives (9,0) to (11,73).
		Position start = new Position(line - 1, 0);
		Position end = new Position(endLine - 1, 73);
		return new Range(start, end);
	}
	
	/**
	 * Finds the {@link SymbolKind} of the passed {@link CobolParseNode}
	 *
	 * @param node of type {@link CobolParseNode} whose {@link SymbolKind} needs to
	 *             be found out.
	 *
	 * @return the {@link SymbolKind} for the statement type of the node
	 */
	private static SymbolKind extractKind(CobolParseNode node) {
		SymbolKind kind;
		
		// statement types as reported by the outline parser
		switch (node.getStatementType()) {
			case 1 : {
				kind = SymbolKind.Property;
				break;
			}
			case 2 : {
				kind = setDivisionKind(node);
				break;
			}
			case 3 : {
				kind = setSectionKind(node);
				break;
			}
			case 4 : {
				kind = SymbolKind.Key;
				break;
			}
			case 5 : {
				kind = SymbolKind.Operator;
				break;
			}
			case 6 : {
				kind = SymbolKind.Function;
				break;
			}
			case 7 : {
				kind = SymbolKind.String;
				break;
			}
			case 8 : {
				kind = setLevelKind(node);
				break;
			}
			case 9 : {
				kind = SymbolKind.Constant;
				break;
			}
			case 10 : {
				kind = SymbolKind.Field;
				break;
			}
			case 11 : {
				kind = SymbolKind.Namespace;
				break;
			}
			case 12 : {
				kind = SymbolKind.Class;
				break;
			}
			case 13 : {
				kind = SymbolKind.File;
				break;
			}
			case 14 : {
				kind = SymbolKind.Package;
				break;
			}
			case 15 : {
				kind = SymbolKind.Constant;
				break;
			}
			case 16 : {
				kind = SymbolKind.Struct;
				break;
			}
			default : {
				kind = SymbolKind.Variable;
				break;
			}
		}
		return kind;
	}

	/**
	 * Sets the Kind of Division for {@link SymbolKind} based on
	 * {@link CobolParseNode#getModelName()}
	 * 
	 * @param node of type {@link CobolParseNode}
	 * @return {@link SymbolKind}
	 */
	public static SymbolKind setDivisionKind(CobolParseNode node) {
		// Model names are compared ignoring case. Any other division name maps to Number.
		if (node.getModelName().equalsIgnoreCase("DATA"))
			return SymbolKind.Constructor;
		else if (node.getModelName().equalsIgnoreCase("ENVIRONMENT"))
			return SymbolKind.Interface;
		else if (node.getModelName().equalsIgnoreCase("PROCEDURE"))
			return SymbolKind.Boolean;
		else if (node.getModelName().equalsIgnoreCase("IDENTIFICATION"))
			return SymbolKind.Property;
		else
			return SymbolKind.Number;
	}

	/**
	 * Sets the Kind of Section for {@link SymbolKind} based on
	 * {@link CobolParseNode#getModelName()}
	 * 
	 * @param node of type {@link CobolParseNode}
	 * @return {@link SymbolKind}
	 */
	public static SymbolKind setSectionKind(CobolParseNode node) {

		// Model names are compared ignoring case. Any other section name maps to Method.
		if (node.getModelName().equalsIgnoreCase("FILE"))
			return SymbolKind.Struct;
		else if (node.getModelName().equalsIgnoreCase("WORKING-STORAGE"))
			return SymbolKind.Event;
		else if (node.getModelName().equalsIgnoreCase("LINKAGE"))
			return SymbolKind.Enum;
		else if (node.getModelName().equalsIgnoreCase("INPUT-OUTPUT"))
			return SymbolKind.TypeParameter;
		else if (node.getModelName().equalsIgnoreCase("LOCAL-STORAGE"))
			return SymbolKind.Object;
		else if (node.getModelName().equalsIgnoreCase("CONFIGURATION"))
			return SymbolKind.Module;
		else
			return SymbolKind.Method;
	}

	/**
	 * Sets the Kind of Level for {@link SymbolKind} based on
	 * {@link CobolParseNode#getLevelValue()}
	 * 
	 * @param node of type {@link CobolParseNode}
	 * @return {@link SymbolKind}
	 */
	public static SymbolKind setLevelKind(CobolParseNode node) {
		SymbolKind kind;
		Integer number = node.getLevelValue();
		// Only a level-1 item with a non-empty children list becomes String. A level-1 item whose
		// children list is null (the caught exception) or empty, and every other level, become
		// Variable.
		if (number.equals(1)) {
			try {
				if (!node.getChildren().isEmpty()) {
					kind = SymbolKind.String;
				} else {
					kind = SymbolKind.Variable;
				}
			} catch (NullPointerException e) {
				kind = SymbolKind.Variable;
			}
		} else if (number.equals(3)) {
			kind = SymbolKind.Variable;
		} else
			kind = SymbolKind.Variable;
		return kind;
	}

}
