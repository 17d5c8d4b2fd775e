/*
 * Resolves a go-to-definition request for a PL/I document by finding the identifier at the cursor
 * in the parsed AST and returning the source span of its declaration. The document turns the LSP
 * line and character into an offset, the documents handler supplies the parse controller's current
 * AST, and Pl1ASTNodeLocator maps the offset to a node. The returned list holds at most one
 * location, and it is empty when the request is cancelled, no identifier is found, the identifier
 * has no declaration, or a handled exception occurs.
 */
package com.ibm.wazi.lsp.pli.core.handlers;

import com.ibm.systemz.pl1.editor.core.parser.Ast.Identifiers;
import com.ibm.systemz.pl1.editor.core.parser.Pl1ASTNodeLocator;
import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.pli.core.PLILanguageServerPlugin;

import java.util.ArrayList;
import java.util.List;

import lpg.runtime.IAst;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public class GetDefinitionHandler {
	
	public List<? extends Location> getDefinition(TextDocumentPositionParams position,CancelChecker code) {
		List<Location> list = new ArrayList<Location>();
		String decluri;
		Location location;
		
		// Checks for cancellation before waiting on the parse, so a request that is already
		// cancelled returns an empty list straight away.
		if (code.isCanceled()) {
			PLILanguageServerPlugin.logInfo("Get definition request cancelled");
			return list;
		}
		String uri = position.getTextDocument().getUri();
		assert(uri!=null);
		Document doc = DocumentsHandler.getDocumentsHandler().getDocument(uri);
		
		// Uses the character at the cursor, falling back to the one just before it, so a caret
		// placed right after an identifier still resolves to it.
		int offset = Utils.toOffset(doc, position.getPosition().getLine(), position.getPosition().getCharacter());
			Pl1ASTNodeLocator loc = new Pl1ASTNodeLocator(uri);
			IAst selectedNode;
			try {
				IAst selectedTree = (IAst) DocumentsHandler.getDocumentsHandler().awaitPl1ParseController(uri, code).getCurrentAst();
				assert(selectedTree!=null && doc!=null);
				selectedNode = (IAst) loc.findNode(selectedTree, offset);
				if (!(selectedNode instanceof Identifiers) && offset > 0) {
					selectedNode = (IAst) loc.findNode(selectedTree, offset-1);
				}
				// checkCanceled throws OperationCanceledException, which the catch below logs, so
				// a request cancelled after lookup still returns the empty list.
				code.checkCanceled();
				if (selectedNode instanceof Identifiers) {
					Identifiers word = (Identifiers) selectedNode;
					IAst decl = (IAst) word.getDeclaration();
					if (decl!= null) {
						decluri = decl.getLeftIToken().getILexStream().getFileName();
						if (decluri.startsWith("file:////")) {
							decluri = decluri.replace("file:////", "file:///");
						}
						// LPG token lines and columns start at 1 while LSP positions start at 0,
						// so both start values are reduced by 1; the end line is reduced but the
						// end column from getEndColumn is used as is.
						Position start=new Position(decl.getLeftIToken().getLine()-1,decl.getLeftIToken().getColumn()-1);
						Position end=new Position(decl.getRightIToken().getLine()-1,decl.getRightIToken().getEndColumn());
						location=new Location(decluri,new Range(start, end));
						list.add(location);
					}
				}
			} catch (NullPointerException|OperationCanceledException e) {
				PLILanguageServerPlugin.logException("Error in getting declaration", e);
			}

		return list;

	}

}
