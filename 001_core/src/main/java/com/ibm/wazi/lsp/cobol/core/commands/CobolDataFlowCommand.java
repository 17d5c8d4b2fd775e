/*
 * Runs a data-flow analysis from the COBOL word at a selected position and returns the graph as
 * JSON. execCommand checks the feature flag and argument count, parses the range and waits up to
 * five seconds for the AST from the base class. It then maps the range start to a document offset,
 * finds the AST node there, walks the data flow from that node and passes the walk to
 * DataFlowBuilder for the result. Every failure except a null builder result comes back as a JSON
 * object whose single "result" property holds the message.
 */
package com.ibm.wazi.lsp.cobol.core.commands;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ibm.systemz.cobol.analysis.core.dataflow.DataFlowWalk;
import com.ibm.systemz.cobol.editor.core.parser.Ast.ASTNode;
import com.ibm.systemz.cobol.editor.core.parser.Ast.CobolWord;
import com.ibm.systemz.cobol.editor.core.parser.CobolASTNodeLocator;
import com.ibm.wazi.lsp.cobol.core.feature.dataflow.DataFlowBuilder;
import com.ibm.wazi.lsp.cobol.core.feature.dataflow.DataFlowResult;
import com.ibm.wazi.lsp.cobol.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.Utils;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lpg.runtime.IAst;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

public class CobolDataFlowCommand extends CobolCommand {

    /**
     * Key of the one property carried by every error response from this command.
     */
    private static final String RESULT = "result";

	@Override
	public String getCommandId() {
		return "cobol.data.flow";
	}

	@Override
	public String getCommandTitle() {
		return "data flow analysis";
	}
    
    @Override
    public String execCommand(List<Object> args) {
    	
		Gson gson =  new Gson();
		
		JsonObject jsonResponse = new JsonObject();	
		if (!isFeatureEnabled("DataFlowGraph")) {
			jsonResponse.addProperty(RESULT, notEnabledMessage("DataFlowGraph"));
			return gson.toJson(jsonResponse);
		}

		// The first argument is the document URI and the second is the selection range as JSON, so
		// any other count is rejected before parsing.
		if (args.size() != 2) {
			jsonResponse.addProperty(RESULT, "Incorrect number of arguments, please make sure exactly 2 arguments are sent");
			return gson.toJson(jsonResponse);
		}
		
        try {
            String uri = getUri(args.get(0).toString());

            // Range of variable/selected field
            Range selectedCobolRange = gson.fromJson(args.get(1).toString(), Range.class);

            // Gson yields null for empty input or a JSON null, which would otherwise fail at
            // getStart below.
            if (selectedCobolRange == null) {
                jsonResponse.addProperty(RESULT, "Invalid range argument provided");
                return gson.toJson(jsonResponse);
            }
            Future<ASTNode> future = getAst(uri);
            if (future == null) {
                jsonResponse.addProperty(RESULT, "Could not retrieve AST for the given URI");
                return gson.toJson(jsonResponse);
            }
            Position startPosition = selectedCobolRange.getStart();
            
            // The five-second wait sends a slow parse to the TimeoutException handler instead of
            // blocking the request indefinitely.
            ASTNode astRoot = (ASTNode)future.get(5, TimeUnit.SECONDS);
            DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
            Document doc = dh.getDocument(uri);
            
            // Get AST node at the cursor position
            Integer offset = Utils.toOffset(doc, startPosition.getLine(), startPosition.getCharacter());
            // Only the start of the range matters; the rest of the selection is ignored.
            IAst selectedNode = (IAst) new CobolASTNodeLocator(uri).findNode(astRoot, offset);
            // The selected range is next to the word, not on the word
            if (!(selectedNode instanceof CobolWord)) {
                // Handles a cursor placed just past a word. For example, if the range starts at
                // character 8 right after a word covering characters 3 to 7, the retry at
                // character 7 lands on the word.
                offset = Utils.toOffset(doc, startPosition.getLine(), startPosition.getCharacter() - 1);
                selectedNode = (IAst) new CobolASTNodeLocator(uri).findNode(astRoot, offset);
            }
            // Only a missing node is rejected, so a non-word node found on the retry still goes to
            // the walk.
            if (selectedNode == null) {
                jsonResponse.addProperty(RESULT, "Could not find AST node at offset: " + offset);
                return gson.toJson(jsonResponse);
            }
            DataFlowWalk dataFlowWalk = new DataFlowWalk();
            // computeGraph has to run before isValid and getStatus are read.
            dataFlowWalk.computeGraph(astRoot, selectedNode);
            
            // Check if the walk completed successfully
            if (!dataFlowWalk.isValid()) {
                jsonResponse.addProperty(RESULT, "Data flow analysis failed with status: " + dataFlowWalk.getStatus());
                return gson.toJson(jsonResponse);
            }
            
            DataFlowResult result = DataFlowBuilder.generate(uri, dataFlowWalk);
            if (result == null) {
                // A null builder result is passed back as null and not as an error object.
                return null;
            }
            return gson.toJson(result);
        }
        catch (TimeoutException e) {
            jsonResponse.addProperty(RESULT, "Timeout while processing AST: " + e.getMessage());
            return gson.toJson(jsonResponse);
        }
        catch (InterruptedException | ExecutionException e) {
            jsonResponse.addProperty(RESULT, "Error processing AST: " + e.getMessage());
            // Restores the interrupt flag so code further up the calling thread still sees the
            // interruption.
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            return gson.toJson(jsonResponse);
        }
        catch (Exception e) {
        	jsonResponse.addProperty(RESULT, "Unexpected error: " + e.getMessage());
			LanguageServerPlugin.logException("Unexpected error in CobolDataFlowCommand", e);
			return gson.toJson(jsonResponse);
        }
    }
}
