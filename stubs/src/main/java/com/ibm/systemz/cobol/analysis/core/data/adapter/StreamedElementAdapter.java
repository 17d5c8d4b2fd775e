/*
 * Plain stand-in for the adapter that packs a node's source text: the node's text.
 */
package com.ibm.systemz.cobol.analysis.core.data.adapter;

import com.ibm.systemz.cobol.editor.core.parser.Ast.ASTNode;

public final class StreamedElementAdapter {

	private StreamedElementAdapter() {
	}

	public static String packASTNode(ASTNode node) {
		return node.toString();
	}
}
