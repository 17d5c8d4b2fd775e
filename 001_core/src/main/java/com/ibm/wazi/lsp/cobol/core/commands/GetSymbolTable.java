/*
 * Builds the data-element table of a COBOL document as JSON, behind the DataElementsTable feature
 * flag. It waits for the document's parse controller, derives the symbol table from its AST,
 * translates that table into data elements and serializes them. The answer is always a JsonObject
 * whose result property holds either the serialized elements or a message string, so errors reach
 * the caller as text rather than as exceptions.
 */
package com.ibm.wazi.lsp.cobol.core.commands;

import com.google.gson.JsonObject;
import com.ibm.systemz.cobol.analysis.core.data.adapter.CobolSymbolTableTranslater;
import com.ibm.systemz.cobol.editor.core.CobolAnalysisUtils;
import com.ibm.systemz.cobol.editor.core.parser.CobolParseController;
import com.ibm.systemz.cobol.editor.core.symbolTable.SymbolTable;
import com.ibm.wazi.lsp.cobol.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.common.core.commands.GetSymbolTableUtils;

import java.util.List;

import lpg.runtime.IAst;

import org.eclipse.lsp4j.jsonrpc.ResponseErrorException;

/**
 * Command to return symbol table for a COBOL source CAL 
 * 
 * See {@link GetSymbolTableUtils}.
 */

public class GetSymbolTable extends CobolCommand{

	private static final String RESULT = "result";
	private static final String SERIALIZE_EXCEPTION_MESSAGE = "Unable to serialize COBOL data element.";

	@Override
	public String getCommandId() {
		return "cobol.symbol.table";
	}

	@Override
	public String getCommandTitle() {
		return "COBOL Symbol Table";
	}


	@Override
	public Object execCommand(List<Object> args) {
		JsonObject response = new JsonObject();
		if(!isFeatureEnabled("DataElementsTable")) {
			response.addProperty(RESULT, notEnabledMessage("DataElementsTable"));
			return response;
		}
		// Exactly one argument, the document URI, is accepted; for example, two arguments produce
		// a message reporting 2.
		if(args.size() != 1) {
			response.addProperty(RESULT, String.format(
					"Incorrect number of arguments, expected 1 argument but recieved %d.", args.size()));
			return response;
		}		
		String documentUri = getUri(String.valueOf(args.get(0)));

		try {
			CobolParseController cpc = DocumentsHandler.getDocumentsHandler().awaitCobolParseController(documentUri,
					null);
			SymbolTable symbolTable = (SymbolTable) CobolAnalysisUtils.getSymbolTable((IAst) cpc.getAst(), true);

			Object[] dataElementsArray = CobolSymbolTableTranslater.toElements(symbolTable);
			response.add(RESULT, GetSymbolTableUtils.serializeDataElements(dataElementsArray, SERIALIZE_EXCEPTION_MESSAGE));
		} catch (ResponseErrorException ree) {
			response.addProperty(RESULT, "Exception: " + ree.getMessage());
		} catch (Exception e) {
			response.addProperty(RESULT, "Exception: " + e.getMessage());
		}
		return response;
	}

}
