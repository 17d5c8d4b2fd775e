/*
 * Collects document links from the last good AST of a document. It walks the tree, keeps nodes
 * that can produce links except macro nodes, has each add its links to one list, and then passes
 * that list to the document's diagnostic handler before returning it. The request is canceled or
 * given an empty result when the client cancels, no AST arrives in time, or the tree has no root.
 */
package com.ibm.wazi.lsp.hlasm.core.handlers;

import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.hlasm.core.parser.AST;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTMacro;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTNode;
import com.ibm.wazi.lsp.hlasm.core.parser.DocumentLinkAble;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.eclipse.lsp4j.DocumentLink;
import org.eclipse.lsp4j.DocumentLinkParams;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

public class DocumentLinkHandler {
	
	private DocumentLinkHandler() {

	}

	/**
	 * Synchronized, so only one link request runs at a time, and each may wait up to 30 seconds
	 * for an AST.
	 */
	public synchronized static List<DocumentLink> getDocumentLinks(DocumentLinkParams params, CancelChecker code){
		if (code.isCanceled()) {
			LanguageServerPlugin.logInfo("Document Link Request cancelled");
			return new ArrayList<>();
		}
		String uri = params.getTextDocument().getUri();
		AST ast = ASTCache.awaitLastGoodAST(uri);
		// if no AST or no root, return empty list.
		if(ast == null || ast.getRoot()==null) {
			return new ArrayList<>();
		}
		ASTNode root = ast.getRoot();
		// Checked again after the blocking wait, because the request may have been canceled
		// meanwhile.
		code.checkCanceled();
		return findLinks(root, uri, code);
	}
	
	private static List<DocumentLink> findLinks(ASTNode node, String uri, CancelChecker code){
		List<DocumentLink> links = new ArrayList<>();
		List<ASTNode> linkableNodes = new ArrayList<>();
		code.checkCanceled();
		if(node == null) {
			return links;
		}
		
		// depth-first walk collecting linkable nodes, macros excluded
		Deque<ASTNode> deque = new ArrayDeque<>();
		deque.push(node);
		while(!deque.isEmpty()) {
			// push and poll both work at the head of the deque, so it acts as a stack and the walk
			// is depth-first, reaching the last child first.
			ASTNode curr = deque.poll();
			for(ASTNode child : curr.getChildren()) {
				deque.push(child);
			}
			if(curr instanceof DocumentLinkAble && !(curr instanceof ASTMacro)) {
				linkableNodes.add(curr);
			}
		}
		
		for (ASTNode n : linkableNodes) {
			((DocumentLinkAble) n).addLink(links);
		}
		
		
		code.checkCanceled();
		// The links are handed to the diagnostic handler before being returned, so link-related
		// diagnostics reflect the same list the client receives.
		Validator.getInstance().getDiagnosticHandler(uri).processDocumentLinks(links);
		return links;
	}

}
