/*
 * Builds a control-flow graph for one COBOL program in a document and returns it as JSON.
 * execCommand checks the feature flag and argument count, reads two node-inclusion flags and waits
 * up to five seconds for the AST. It then uses resolveStartNode to pick the program to start from,
 * and ProgramControlFlowHandler generates the nodes through a DmhProgramControlFlowBuilder.
 * resolveStartNode prefers the program enclosing an optional selection range and otherwise falls
 * back to the first program in the compilation unit. Errors come back as a JSON object with a
 * single "result" message.
 */
package com.ibm.wazi.lsp.cobol.core.commands;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ibm.systemz.cobol.editor.core.CobolAnalysisUtils;
import com.ibm.systemz.cobol.editor.core.parser.Ast.ASTNode;
import com.ibm.systemz.cobol.editor.core.parser.Ast.CobolSourceProgramList;
import com.ibm.systemz.cobol.editor.core.parser.Ast.CompilationUnit;
import com.ibm.systemz.cobol.editor.core.parser.CobolASTNodeLocator;
import com.ibm.wazi.lsp.cobol.core.handlers.DmhProgramControlFlowBuilder;
import com.ibm.wazi.lsp.cobol.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.core.handlers.ProgramControlFlowBuilder;
import com.ibm.wazi.lsp.common.core.handlers.ProgramControlFlowHandler;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

public class CobolProgramControlFlowCommand extends CobolCommand {

    private static final String RESULT = "result";

	@Override
	public String getCommandId() {
		return "cobol.program.control.flow";
	}

	@Override
	public String getCommandTitle() {
		return "program control flow";
	}
    
    @Override
    public String execCommand(List<Object> args) {
		Gson gson = new Gson();

		JsonObject errorResponse = new JsonObject();
		if (!isFeatureEnabled("ControlFlowGraph")) {
			errorResponse.addProperty(RESULT, notEnabledMessage("ControlFlowGraph"));
			return gson.toJson(errorResponse);
		}
		// The arguments are the URI, the exit-node flag, the empty-node flag and an optional range
		// as JSON, so only three or four are accepted.
		if (args.size() < 3 || args.size() > 4) {
			errorResponse.addProperty(RESULT, "Incorrect number arguments provided, please ensure either 3 or 4 arguments are sent.");
			return gson.toJson(errorResponse);
		} 
		
		String uri = getUri(args.get(0).toString());
		// Flags may arrive quoted, so quotes are stripped before parsing; any value other than
		// "true" in any letter case becomes false.
		boolean includeExitNodes = args.size() >= 2 && Boolean.parseBoolean(Utils.stripQuotes(args.get(1).toString()));
		// The AST is requested here, but the future is only used once the null check below
		// confirms the document is open.
		Future<ASTNode> future = getAst(uri);
    	boolean includeEmptyNodes = args.size() >= 3 && Boolean.parseBoolean(Utils.stripQuotes(args.get(2).toString()));
		if (future == null) {
			errorResponse.addProperty(RESULT, "Could not find AST node for the program.");
			return gson.toJson(errorResponse);
		} else {
			try {
				ASTNode astRoot = (ASTNode) future.get(5, TimeUnit.SECONDS);
				// Without a fourth argument the range is null, which makes resolveStartNode start
				// from the AST root.
				Range selectedCobolRange = args.size() >= 4 ? gson.fromJson(args.get(3).toString(), Range.class) : null;
				ASTNode astNode = resolveStartNode(astRoot, selectedCobolRange, uri);	
							
				if (astNode == null) {
					errorResponse.addProperty(RESULT, "Could not find AST node for the program.");
					return gson.toJson(errorResponse);
				} 
					
				ProgramControlFlowBuilder builder = new DmhProgramControlFlowBuilder();
				// Both flags and the builder go to the shared generator, and the returned Nodes
				// object is serialized directly.
				ProgramControlFlowHandler.Nodes nodes = ProgramControlFlowHandler.generate(astNode, includeExitNodes, includeEmptyNodes, builder);
				return gson.toJson(nodes);
		    }
		    catch (TimeoutException e) {
		        errorResponse.addProperty(RESULT, "Timeout while processing AST: " + e.getMessage());
		        // A timeout is logged here as well as reported to the caller.
		        LanguageServerPlugin.logException(e.getMessage(), e);
		        return gson.toJson(errorResponse);
		    }
		    catch (InterruptedException | ExecutionException e) {
		        errorResponse.addProperty(RESULT, "Error processing AST: " + e.getMessage());
		        if (e instanceof InterruptedException) {
		            Thread.currentThread().interrupt();
		        }
		        return gson.toJson(errorResponse);
		    } 
		    catch (Exception e) {
		    	errorResponse.addProperty(RESULT, "Unexpected error: " + e.getMessage());
				// Any other failure, such as a malformed range string making Gson throw, is logged
				// and reported instead of propagating.
				LanguageServerPlugin.logException("Unexpected error in cobol.program.control.flow", e);
				return gson.toJson(errorResponse);
		    }
	    }
    }

    /**
     * Starts from the root and swaps in the program that encloses the selection when the lookup
     * finds one. It then unwraps containers: a CompilationUnit becomes its program list, and a
     * program list becomes its first program. For example, with no range on a file holding two
     * programs, the result is the first program.
     */
    private ASTNode resolveStartNode(ASTNode astNode, Range selectedCobolRange, String uri) {
        ASTNode selectedNode = astNode;

        if (selectedCobolRange != null) {
        	ASTNode selectedNodeAtCursor = locateEnclosingProgram(selectedCobolRange, uri, selectedNode);
        	// A failed lookup keeps the root, so the unwrapping below falls back to the first
        	// program.
        	if (selectedNodeAtCursor != null) {
        	    selectedNode = selectedNodeAtCursor;
        	}
        }

        if (selectedNode instanceof CompilationUnit) {
        	selectedNode = ((CompilationUnit) selectedNode).getCobolSourceProgramList();
        }

        if (selectedNode instanceof CobolSourceProgramList) {
        	selectedNode = ((CobolSourceProgramList) selectedNode).getCobolSourceProgramAt(0);
        }

        return selectedNode;
    }

    /**
     * Converts the range start to an offset, finds the AST node there and asks CobolAnalysisUtils
     * for the program containing it; the end of the range is not used.
     */
    private ASTNode locateEnclosingProgram(Range selectedCobolRange, String uri, ASTNode rootNode) {
    	Position startPosition = selectedCobolRange.getStart();
    	Document doc = DocumentsHandler.getDocumentsHandler().getDocument(uri);

    	Integer offset = Utils.toOffset(doc, startPosition.getLine(), startPosition.getCharacter());
    	ASTNode astNode = (ASTNode) new CobolASTNodeLocator(uri).findNode(rootNode, offset);
		return (ASTNode) CobolAnalysisUtils.getEnclosingProgram(astNode);
	}
}
