/*
 * Answers find-references requests for a PL/I document: the position becomes an offset, the AST
 * node there is located, and a reference search over the current AST gathers occurrence matches
 * that are then turned into LSP locations. If the first search yields nothing, the same steps run
 * again one column to the left. The fields declaration and selectedNode carry state from
 * findReferences into convertToLocations, so convertToLocations depends on findReferences having
 * run first on the same instance.
 */
package com.ibm.wazi.lsp.pli.core.handlers;

import com.ibm.systemz.pl1.editor.core.parser.Ast.Identifiers;
import com.ibm.systemz.pl1.editor.core.parser.Pl1ASTNodeLocator;
import com.ibm.systemz.pl1.editor.core.parser.Pl1ParseController;
import com.ibm.systemz.pl1.editor.core.search.PL1OccurrenceMatch;
import com.ibm.systemz.pl1.editor.core.search.PL1ReferenceSearch;
import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.core.feature.FutureTaskExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lpg.runtime.IAst;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ReferenceParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public class ReferenceHandler {

	/**
	 * Declaration of the selected identifier, set only when declarations are to be left out;
	 * convertToLocations drops the match whose AST is this exact object.
	 */
	private IAst declaration;
	/**
	 * Node found at the requested offset; every kept match must have the same text as this node,
	 * ignoring case.
	 */
	private IAst selectedNode;
		
	public List<Location> findReferences(String uri, int line, int column, CancelChecker code, boolean includeDecl) {
		DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
		Pl1ParseController ppc = dh.awaitPl1ParseController(uri, code);
		IAst astRoot = (IAst)ppc.getCurrentAst();
		Document doc = dh.getDocument(uri);
		int offset = Utils.toOffset(doc, line, column);
		Pl1ASTNodeLocator loc = new Pl1ASTNodeLocator(uri);
		selectedNode = (IAst)loc.findNode(astRoot, offset);
		
		if(!includeDecl) {
			 if(selectedNode instanceof Identifiers && ((Identifiers)selectedNode).getDeclaration() instanceof IAst) {
				 declaration = ((Identifiers) selectedNode).getDeclaration();
			 }
		 }
		
		// Built from the version read at this point and passed to the executor along with the
		// cancel checker, which ties the search to that document version.
		BooleanSupplier running = dh.sameVersion(uri, dh.getVersion(uri));
        PL1OccurrenceMatch[] matches = null;		
		if(selectedNode != null) {
			WeakReference<IAst> selectedNodeReference = new WeakReference<IAst>(selectedNode);
			PL1ReferenceSearch query = new PL1ReferenceSearch(selectedNodeReference);
			IProgressMonitor monitor = new NullProgressMonitor();
			// The search goes through the executor rather than running directly, so the cancel
			// checker and the version check can stop it; a null result leads to the retry below.
			matches = FutureTaskExecutor.supply(() -> query.run(monitor, astRoot), code, monitor, running);
		}
				
		if(matches == null) {
			offset = Utils.toOffset(doc, line, column - 1); // In case request is for end of a token, try to see if there are references with 1 position prior to the requested position.
			selectedNode = (IAst)loc.findNode(astRoot, offset);
			if(!includeDecl) {
				 if(selectedNode instanceof Identifiers && ((Identifiers)selectedNode).getDeclaration() instanceof IAst) {
					 declaration = ((Identifiers) selectedNode).getDeclaration();
				 }
			 }
			if(selectedNode != null) {
				WeakReference<IAst> selectedNodeReference = new WeakReference<IAst>(selectedNode);
				PL1ReferenceSearch query = new PL1ReferenceSearch(selectedNodeReference);
				IProgressMonitor monitor = new NullProgressMonitor();
				matches = FutureTaskExecutor.supply(() -> query.run(monitor, astRoot), code, monitor, running);
			}
		}
		
		// Check in that if conditions are done and the cancel flag is set then the request can also be marked as cancelled.
		code.checkCanceled();
		
		return convertToLocations(matches, includeDecl);
	}
		
	/**
     * Convert the Matched items to the list of Locations
     */
    public List<Location> convertToLocations(PL1OccurrenceMatch[] arrMatches, boolean includeDecl) {
    	List<Location> lst = new ArrayList<Location>();
    	if(arrMatches != null) {
	    	for(PL1OccurrenceMatch match : arrMatches) {
	    		 // Comparison is by identity, so only the very declaration node found earlier is
	    		 // skipped, not other nodes with the same text.
	    		 if(!includeDecl && match.getAst() == declaration)
	    	     {
	    	            continue;
	    	     }
	    		 // Matches whose text differs from the selected node are dropped; because case is
	    		 // ignored, a match spelled abc is kept for a selected ABC.
	    		 if(match.getAst().toString().equalsIgnoreCase(selectedNode.toString())) {
	    			String uri = match.getAst().getLeftIToken().getILexStream().getFileName();
	    			// A URI with four slashes after the scheme is reduced to three.
	    			if (uri.startsWith("file:////")) {
						uri = uri.replace("file:////", "file:///");
					}
	    			Range range = Utils.toRange(match.getToken().getLine(), match.getToken().getColumn(), match.getToken().getEndLine(), match.getToken().getEndColumn());
	    			Location location = new Location(uri, range);
	    			lst.add(location);
	    		 }
	    	}
    	}
    	
	    return lst;
    }

    /**
     * Unpacks the LSP request into plain values; includeDecl comes straight from the client's
     * reference context.
     */
    public List<Location> references(ReferenceParams params, CancelChecker code) {
    	String uri = params.getTextDocument().getUri();
    	int line = params.getPosition().getLine();
    	int column = params.getPosition().getCharacter();
    	boolean includeDecl = params.getContext().isIncludeDeclaration();
    	return findReferences(uri, line, column, code, includeDecl);
    }
}
