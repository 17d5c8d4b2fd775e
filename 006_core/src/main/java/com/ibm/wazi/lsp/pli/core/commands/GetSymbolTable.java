/*
 * Returns the data elements of a parsed PL/I program as JSON. Feature gating and the argument
 * count are checked first. The parse controller for the URI is then awaited, its AST is turned
 * into a symbol table, and the table is flattened into elements and serialised. Every outcome,
 * errors included, comes back as a JSON object whose single "result" property holds either the
 * data or a message.
 */
package com.ibm.wazi.lsp.pli.core.commands;

import com.google.gson.JsonObject;
import com.ibm.systemz.pl1.analysis.core.Pl1AnalysisUtils;
import com.ibm.systemz.pl1.analysis.core.Pl1SymbolTableTranslator;
import com.ibm.systemz.pl1.editor.core.parser.Pl1ParseController;
import com.ibm.systemz.pl1.editor.core.symbolTable.SymbolTable;
import com.ibm.wazi.lsp.common.core.commands.GetSymbolTableUtils;
import com.ibm.wazi.lsp.pli.core.handlers.DocumentsHandler;

import java.util.List;

import lpg.runtime.IAst;

import org.eclipse.lsp4j.jsonrpc.ResponseErrorException;

public class GetSymbolTable extends PliCommand {
	private static final String RESULT = "result";
	private static final String SERIALIZE_EXCEPTION_MESSAGE = "Unable to serialize PL1 data element.";

	@Override
	public String getCommandId() {
		return "pl1.symbol.table";
	}

	@Override
	public String getCommandTitle() {
		return "PL1 Symbol Table";
	}

	@Override
	public Object execCommand(List<Object> args) {
		JsonObject response = new JsonObject();
		
		// A disabled feature returns before any argument is touched.
		if (!isFeatureEnabled("DataElementsTable")) {
			response.addProperty(RESULT, notEnabledMessage("DataElementsTable"));
			return response;
		}
		
		// Exactly one argument, the URI, is required; for example, two arguments produce the
		// message ending "expected 1 argument but recieved 2."
		if (args.size() != 1) {
			response.addProperty(RESULT, String.format("Incorrect number of arguments, expected 1 argument but recieved %d.", args.size()));
			return response;
		}

		try {
			String documentUri = getUri(String.valueOf(args.get(0)));
			// This blocks until parsing of the document has finished.
			Pl1ParseController ppc = DocumentsHandler.getDocumentsHandler().awaitPl1ParseController(documentUri, null);
			SymbolTable symbolTable = (SymbolTable) Pl1AnalysisUtils.getSymbolTable((IAst) ppc.getAst(), true);
			Object[] dataElementsArray = Pl1SymbolTableTranslator.getElements(symbolTable);
			response.add(RESULT, GetSymbolTableUtils.serializeDataElements(dataElementsArray, SERIALIZE_EXCEPTION_MESSAGE));
		} catch (ResponseErrorException ree) {
			response.addProperty(RESULT, "Exception: " + ree.getMessage());
		} catch (Exception e) {
			response.addProperty(RESULT, "Exception: " + e.getMessage());
		}

		return response;
	}
}
