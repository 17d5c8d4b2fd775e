/*
 * Collects LSP folding ranges for the multi-line block structures of a PL/I syntax tree. Each
 * visit method walks its child blocks itself through visitStructureNode and returns false, so the
 * base traversal never descends a second time. It then records its own span through
 * addToFoldingRanges. That method turns the 1-based token lines into 0-based lines and drops
 * single-line blocks. It also drops any block whose start line already holds a fold, and any block
 * whose tokens come from a file other than the requested document. The folds and startLines fields
 * build up over the whole walk, and getFoldingRanges should be read once it is done.
 */
package com.ibm.wazi.lsp.pli.core.feature.visitor;

import com.ibm.systemz.pl1.editor.core.parser.Ast.AbstractPl1StructureVisitor;
import com.ibm.systemz.pl1.editor.core.parser.Ast.BeginBlock;
import com.ibm.systemz.pl1.editor.core.parser.Ast.DoBlock;
import com.ibm.systemz.pl1.editor.core.parser.Ast.ElseBlock;
import com.ibm.systemz.pl1.editor.core.parser.Ast.IStructureNode;
import com.ibm.systemz.pl1.editor.core.parser.Ast.IfBlock;
import com.ibm.systemz.pl1.editor.core.parser.Ast.IfElseBlock;
import com.ibm.systemz.pl1.editor.core.parser.Ast.OnStatementBlock;
import com.ibm.systemz.pl1.editor.core.parser.Ast.OtherwiseBlock;
import com.ibm.systemz.pl1.editor.core.parser.Ast.PackageBlock;
import com.ibm.systemz.pl1.editor.core.parser.Ast.ProcedureBlock;
import com.ibm.systemz.pl1.editor.core.parser.Ast.SelectBlock;
import com.ibm.systemz.pl1.editor.core.parser.Ast.StructureNodeList;
import com.ibm.systemz.pl1.editor.core.parser.Ast.WhenBlock;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lpg.runtime.IAst;
import lpg.runtime.IToken;

import org.eclipse.core.internal.resources.Resource;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.lsp4j.FoldingRange;
import org.eclipse.lsp4j.FoldingRangeRequestParams;

/**
 * 
 * Visitor collecting the folding ranges of the block structures of a PL1 document.
 * 
 */
public class FoldingRangeVisitor extends AbstractPl1StructureVisitor {

	/**
	 * Folds in the order they were accepted.
	 */
	private final List<FoldingRange> folds;
	/**
	 * 0-based start lines that already hold a fold; only the first block accepted on a line keeps
	 * it.
	 */
	private final Set<Integer> startLines;
	/**
	 * Document URI; it is resolved to a workspace path and matched against each node's token
	 * stream file name.
	 */
	private final String uri;

	/**
	 * Constructor for the FoldingRangeVisitor
	 * @param params folding range request of the document to fold
	 */
	public FoldingRangeVisitor(FoldingRangeRequestParams params) {
		this.uri = params.getTextDocument().getUri();
		this.folds = new ArrayList<>();
		this.startLines = new HashSet<>();
	}

	public List<FoldingRange> getFoldingRanges() {
		return this.folds;
	}
	
	public void unimplementedVisitor(String constructName) {
		// This is meant to be empty. Can be implemented for debugging purposes.
	}
	
	@Override
	public boolean visit(IfElseBlock n) {
		IfBlock ifBlock = n.getIfBlock();
		ElseBlock elseBlock = n.getElseBlock();
		// Children are handled before this block's own range. If the if-else block starts on the
		// same line as its if block, the inner if block's fold is kept and this one is dropped.
		if (ifBlock != null) visit(ifBlock);
		if (elseBlock != null) visit(elseBlock);
		addToFoldingRanges(n);
		// The children were already visited above, so false stops the base visitor from descending
		// into them again.
		return false;
	}

	@Override
	public boolean visit(IfBlock n) {
		IStructureNode node = n.getThenUnit();
		visitStructureNode(node);
		addToFoldingRanges(n);
		return false;
	}

	@Override
	public boolean visit(ElseBlock n) {
		IStructureNode node = n.getElseUnit();
		visitStructureNode(node);
		addToFoldingRanges(n);
		return false;
	}

	@Override
	public boolean visit(DoBlock n) {
		// Unlike the other blocks, a do block records its range before its contents. A nested
		// block starting on the same line as the do is then dropped, not the do itself.
		addToFoldingRanges(n);
		StructureNodeList list = n.getContents();
		if (list != null) {
			List<Object> blockList = list.getArrayList();
			visitStructureNodeList(blockList);
		}
		return false;
	}

	@Override
	public boolean visit(SelectBlock n) {
		StructureNodeList list = n.getWhenList();
		if (list != null) {
			List<Object> blockList = list.getArrayList();
			// When blocks are reached through the list; the otherwise block is not in it and is
			// visited on its own below.
			visitStructureNodeList(blockList);
		}
		OtherwiseBlock otherwiseBlock = n.getOtherwise();
		if (otherwiseBlock != null) visit(otherwiseBlock);
		addToFoldingRanges(n);
		return false;
	}

	@Override
	public boolean visit(WhenBlock n) {
		IStructureNode node = n.getUnit();
		visitStructureNode(node);
		addToFoldingRanges(n);
		return false;
	}

	@Override
	public boolean visit(OtherwiseBlock n) {
		IStructureNode node = n.getUnit();
		visitStructureNode(node);
		addToFoldingRanges(n);
		return false;
	}

	@Override
	public boolean visit(PackageBlock n) {
		StructureNodeList list = n.getContents();
		if (list != null) {
			List<Object> blockList = list.getArrayList();
			visitStructureNodeList(blockList);
		}
		addToFoldingRanges(n);
		return false;
	}

	@Override
	public boolean visit(BeginBlock n) {
		StructureNodeList list = n.getContents();
		if (list != null) {
			List<Object> blockList = list.getArrayList();
			visitStructureNodeList(blockList);
		}
		addToFoldingRanges(n);
		return false;
	}

	@Override
	public boolean visit(ProcedureBlock n) {
		StructureNodeList list = n.getContents();
		if (list != null) {
			List<Object> blockList = list.getArrayList();
			visitStructureNodeList(blockList);
		}
		addToFoldingRanges(n);
		return false;
	}

	@Override
	public boolean visit(OnStatementBlock n) {
		IStructureNode node = n.getUnit();
		visitStructureNode(node);
		addToFoldingRanges(n);
		return false;
	}
	
	/**
	 * Check each node in a list of StructureNodes
	 * @param blockList nodes to visit
	 */
	public void visitStructureNodeList(List<Object> blockList) {
		// Entries that are not one of the block types are skipped, so a list of plain statements
		// adds nothing.
		for (Object node : blockList) {
			visitStructureNode(node);
		}
	}
	
	/**
	 * Visit the StructureNode, or do nothing if the node isn't a block.
	 * (i.e. if it isn't a block from the list of blocks above)
	 * @param node node to visit
	 */
	public void visitStructureNode(Object node) {
		// Nodes of any other type are ignored, and their contents are not searched for nested
		// blocks.
		if (node instanceof DoBlock) {
			visit((DoBlock)node);
		} else if (node instanceof IfElseBlock) {
			visit((IfElseBlock)node);
		} else if (node instanceof IfBlock) {
			visit((IfBlock)node);
		} else if (node instanceof ElseBlock) {
			visit((ElseBlock)node);
		} else if (node instanceof SelectBlock) {
			visit((SelectBlock)node);
		} else if (node instanceof ProcedureBlock) {
			visit((ProcedureBlock)node);
		} else if (node instanceof PackageBlock) {
			visit((PackageBlock)node);
		} else if (node instanceof BeginBlock) {
			visit((BeginBlock)node);
		} else if (node instanceof WhenBlock) {
			visit((WhenBlock)node);
		} else if (node instanceof OnStatementBlock) {
			visit((OnStatementBlock)node);
		}
	}

	/**
	 * Builds a workspace file handle from the path part of the URI after Utils.handleDebugUri. It
	 * returns null if the URI cannot be parsed or a NullPointerException occurs; the error is
	 * logged and the caller then adds no fold.
	 */
	private IResource makeEditResource(String uri) {
		Resource resource = null;

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		try {
			resource = ((Workspace) workspace).newResource(
					new Path(new URI(Utils.handleDebugUri(uri)).getPath()), IResource.FILE);
		} catch (URISyntaxException | NullPointerException e) {
			LanguageServerPlugin.logException(e.getMessage(), e);
		}
		return resource;
	}



	public void addToFoldingRanges(IAst node) {
		IToken start = node.getLeftIToken();
		IToken end = node.getRightIToken();

		int startLine = start.getLine();
		int endLine = end.getLine();
		if (startLine < endLine) {
			//folds within the same line are skipped
			
			//decrement by 1 because the LSP uses zero based indexing and the PL1 works based on 1 based indexing
			startLine--;
			endLine--;
			FoldingRange foldingRange = new FoldingRange(startLine, endLine);
			// Checked before the file test, but the start line is only claimed once the fold is
			// actually added below.
			boolean visitedStartLine = startLines.contains(startLine);
			String astFileName = "";
			if (start.getIPrsStream() != null) {
				astFileName = start.getIPrsStream().getFileName();
				//could be that we got Prsstream that has null file name, so we use "" instead
				if(astFileName == null) astFileName = "";
			}
			// The resource is rebuilt for every node, so a bad URI rejects every fold in the
			// document.
			IResource editResource = makeEditResource(uri);
			if (editResource != null) {
				IPath filePath = (editResource).getFullPath();
				String resourceName = filePath.toString();
				// When the stream's file name has the debug URI schema, the first seven characters
				// of the workspace path are removed before the comparison.
				if (Utils.hasDebugUriSchema(astFileName)) resourceName = resourceName.substring(7);
				// Case-insensitive containment test: the decoded stream file name must contain the
				// workspace path. This excludes blocks whose tokens come from another file.
				boolean sameFile = URLDecoder.decode(astFileName, StandardCharsets.UTF_8).toLowerCase().contains(resourceName.toLowerCase());
				if (!visitedStartLine && sameFile) {
					this.folds.add(foldingRange);
					startLines.add(startLine);
				}
			}
		}
	}
}
