package com.ibm.wazi.lsp.pli.core.handlers;

import com.ibm.ftt.common.language.pl1.outline.Pl1OutlineParserDelegate;
import com.ibm.ftt.common.language.pl1.outline.Pl1ParseNode;
import com.ibm.systemz.pl1.editor.core.parser.Pl1LexerImpl;
import com.ibm.systemz.pl1.editor.core.parser.Pl1PrsStream;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;

import java.util.ArrayList;
import java.util.List;

import lpg.runtime.IPrsStream;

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
 * Builds the outline for one document by lexing and outline-parsing its current text on each
 * request, with no stored parse.
 */
public class DocumentSymbolHandler {

	public List<Either<SymbolInformation, DocumentSymbol>> getSymbols(DocumentSymbolParams params,
			CancelChecker code) {
		// Checked before any lexing so a cancelled request costs nothing; it answers with an empty
		// list instead of throwing.
		if (code != null && code.isCanceled()) {
			LanguageServerPlugin.logInfo("Document symbol request cancelled");
			return new ArrayList<>();
		}

		String uri = params.getTextDocument().getUri();
		Document document;
		// Only a URI whose document is open in DocumentsHandler is parsed; anything else gets an
		// empty list.
		if (uri != null && (document = DocumentsHandler.getDocumentsHandler().getDocument(uri)) != null) {
			Pl1ParseNode[] parseNodes = null;
			IPrsStream stream = null;
			Pl1LexerImpl lexer = new Pl1LexerImpl(document.get().toCharArray(), null);
			lexer.setUseCache(true);
			lexer.setBackgroundCopybook(true);
			Pl1PrsStream newParser = new Pl1PrsStream(lexer.getILexStream());
			// Lexing fills newParser, and only afterwards does the lex stream hold the token
			// stream read on the next line, so these two steps cannot be swapped.
			lexer.lexer(newParser);
			stream = lexer.getILexStream().getIPrsStream();
			try {
				Pl1OutlineParserDelegate parserDelegate = new Pl1OutlineParserDelegate();
				parseNodes = parserDelegate.parse(stream);
			} catch (NullPointerException e) {

			}
			// A NullPointerException from the outline parser leaves parseNodes null, so the
			// request answers with an empty list.
			if (parseNodes == null) {
				return new ArrayList<>();
			}
			// Second cancellation point, after the parse and before the symbol tree is built.
			code.checkCanceled();
			// Must run before createDocumentSymbols, which follows only getChildren; a node
			// reachable only through getParent would otherwise be missing from the outline.
			ensureValidTreeStructure(parseNodes);
			return createDocumentSymbols(parseNodes);
		}
		return new ArrayList<>();
	}

	/**
	 * Ensures the parse node children are successfully added to their parents.
	 */
	private void ensureValidTreeStructure(Pl1ParseNode[] parseNodes) {

		// Each array entry heads a chain linked by getNext; every node in that chain is attached
		// to its parent.
		for (Pl1ParseNode node : parseNodes) {
			while (node != null) {
				Pl1ParseNode parent = node.getParent();
				if (parent != null) {
					List<Pl1ParseNode> siblings = parent.getChildren();
					// The contains check stops a node that is already attached from being added to
					// its parent twice.
					if (siblings == null || !siblings.contains(node)) {
						parent.addChild(node);
					}
				}
				node = node.getNext();
			}
		}
	}

	/**
	 * Iterate through all {@link Pl1ParseNode}s to generate
	 * {@link DocumentSymbol}s.
	 */
	private List<Either<SymbolInformation, DocumentSymbol>> createDocumentSymbols(Pl1ParseNode[] parseNodes) {
		List<Either<SymbolInformation, DocumentSymbol>> result = new ArrayList<>();
		// Each array entry becomes a top-level symbol; its children are nested by the recursion
		// below.
		for (Pl1ParseNode node : parseNodes) {
			DocumentSymbol symbol = createDocumentSymbol(node);
			result.add(Either.forRight(symbol));
		}
		return result;
	}

	/**
	 * Use the information from the {@code statementType} node attribute to
	 * determine the corresponding {@link SymbolKind}.
	 * 
	 * Determine the {@link DocumentSymbol}'s extent from the node's line range.
	 * 
	 * Determine the label for the symbol using {@link Pl1ParseNode#getLabel()}
	 */
	private DocumentSymbol createDocumentSymbol(Pl1ParseNode parseNode) {
		DocumentSymbol symbol = new DocumentSymbol();

		String nodeName = parseNode.getLabel();
		// A null or empty label leaves the name unset.
		if (nodeName != null && !nodeName.equals("")) { 
			symbol.setName(nodeName);
		}
		Range range = extractRange(parseNode);
		symbol.setRange(range);
		// The selection range is the same whole line as the range.
		symbol.setSelectionRange(range);
		symbol.setKind(extractKind(parseNode));

		// A null child list leaves children unset; an empty list gives an empty children list.
		List<Pl1ParseNode> children = parseNode.getChildren();
		if (children != null) {
			List<DocumentSymbol> childrenSymbols = new ArrayList<>();
			for (Pl1ParseNode child : children) {
				childrenSymbols.add(createDocumentSymbol(child));
			}
			symbol.setChildren(childrenSymbols);
		}
		return symbol;
	}

	/**
	 * Extract the range information from the {@link Pl1ParseNode}. Exists to
	 * handle the difference in indexing between the Language server (0-based)
	 * and Outline parser (1-based).
	 */
	private Range extractRange(Pl1ParseNode parseNode) {
		int lineStart = parseNode.getLine();
		int lineEnd = parseNode.getLine();
		if (lineEnd == 0) {
			lineEnd = lineStart;
		}

		// Statement type doesn't matter here
		int charEnd = 73; // Need to set endchar to something non-default,
							// otherwise we'd be setting the range to "empty
							// string" which won't be recognized as a valid
		// access point by VS Code.
		Position start = new Position(lineStart - 1, 0);
		// Converts the 1-based parser line to a 0-based LSP line: a node on line 12 gives the
		// range (11,0) to (11,73). 73 is the same value DocumentsHandler uses as its default right
		// margin.
		Position end = new Position(lineEnd - 1, charEnd);
		return new Range(start, end);
	}

	/**
	 * Use the statementType on the {@link Pl1ParseNode} to determine the
	 * corresponding {@link SymbolKind}.
	 * 
	 * @return the {@link SymbolKind} that corresponds to the {@link Pl1ParseNode}'s
	 *         statement type attribute.
	 */
	private SymbolKind extractKind(Pl1ParseNode parseNode) {
		SymbolKind symbolKind = null;
		// Statement types 10 to 12, and any value not listed, fall to the default Variable.
		switch (parseNode.getStatementType()) {
		// Mapping from statement type to SymbolKind
		case 1: {
			symbolKind = SymbolKind.Function;
			break;
		}
		case 2: {
			symbolKind = SymbolKind.Class;
			break;
		}
		case 3: {
			// Type 3 becomes Field when it has children and Variable otherwise; a null child list
			// throws here, and the catch maps that to Variable.
			try {
				if (!parseNode.getChildren().isEmpty()) {
					symbolKind = SymbolKind.Field;
				} else {
					symbolKind = SymbolKind.Variable;
				}
			} catch (NullPointerException npe) {
				symbolKind = SymbolKind.Variable;
			}
			break;
		}
		case 4: {
			symbolKind = SymbolKind.Interface;
			break;
		}
		case 5: {
			symbolKind = SymbolKind.Event;
			break;
		}
		case 6: {
			symbolKind = SymbolKind.Namespace;
			break;
		}
		case 7: {
			symbolKind = SymbolKind.Package;
			break;
		}
		case 8: {
			symbolKind = SymbolKind.Operator;
			break;
		}
		case 9: {
			symbolKind = SymbolKind.Method;
			break;
		}
		case 13: {
			symbolKind = SymbolKind.File;
			break;
		}
		default:
			symbolKind = SymbolKind.Variable; // Fallback to variable
		}
		return symbolKind;
	}

}
