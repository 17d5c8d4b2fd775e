package com.ibm.wazi.lsp.hlasm.core.lsp;

import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.feature.FutureTaskExecutor;
import com.ibm.wazi.lsp.hlasm.core.HLASMLanguageServer;
import com.ibm.wazi.lsp.hlasm.core.parser.AST;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTMacro;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTOperation;
import com.ibm.wazi.lsp.hlasm.core.parser.OperationInformation;
import com.ibm.wazi.lsp.hlasm.core.parser.OperationInformationTrie;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.lsp4j.Position;

/**
 * Holds remote maclib scan results for all documents in static maps; reload() replaces both maps
 * with new instances.
 */
public class RemoteMacroResolver {

	private static Map<String, MacroReference> remoteMacroMap = new HashMap<String, MacroReference>();
	private static Map<String, Boolean> requestedDocumentsMap = new HashMap<String, Boolean>();

	private RemoteMacroResolver() {
	}

	public static Map<String, MacroReference> getRemoteMacroMap() {
		return remoteMacroMap;
	}

	/**
	 * This method returns whether a certain URI has been loaded for a textDocument,
	 * this allow to clear up the content in the macro Maps above.
	 */
	public static Map<String, Boolean> getRequestedDocumentsMap() {
		return requestedDocumentsMap;
	}

	/**
	 * New maps are created rather than cleared, so a map obtained earlier from a getter keeps its
	 * old contents.
	 */
	public static void reload() {
		remoteMacroMap = new HashMap<String, MacroReference>();
		requestedDocumentsMap = new HashMap<String, Boolean>();
	}

	/**
	 * Only forgets that this uri was scanned; macros it added stay in remoteMacroMap.
	 */
	public static void reload(String uri) {
		requestedDocumentsMap.remove(uri);
	}

	/**
	 * Requests a remote maclib scan for the given uri and records the macros
	 * found on success.
	 * 
	 * @param uri
	 * @return always true
	 */
	public static boolean submitScanRequest(String uri) {
		IProgressMonitor monitor = new NullProgressMonitor();
		// Constant-true supplier, so unlike document requests this wait is not tied to a document
		// version.
		BooleanSupplier supplier = () -> true;

		LanguageServerPlugin.logInfo("HLASM LSP received remote maclibs, will initiate scan");
		RemoteMaclibScanResponse response = FutureTaskExecutor.supply(
				() -> HLASMLanguageServer.getInstance()
						.requestRemoteMaclibScan(new RequestRemoteMaclibScanParams(uri)),
				monitor, supplier);
		// With no response or any status other than "success", neither map changes and the uri is
		// not recorded as requested.
		if (response != null && response.getStatus().equals("success")) {
			processResponse(response.getMacros(), uri);
			// Walks the whole remoteMacroMap, so macros from earlier scans are added to the trie
			// again.
			addCompletionItems();
			requestedDocumentsMap.put(uri, true);
		}

		return true;
	}

	/**
	 * Process the response object and populate remoteMacroMap with
	 * key -> {@link MacroReference}
	 * 
	 * @param macros
	 * @param uri
	 */
	private static void processResponse(MacroReference[] macros, String uri) {
		Arrays.asList(macros).forEach(macro -> {
			// In IDz mode the key is name plus uri, so "MAC1" from two documents gets two entries;
			// otherwise a later scan overwrites the same name.
			String macroKey = HLASMSettings.isIDz() ? macro.getName() + uri : macro.getName();
			remoteMacroMap.put(macroKey, macro);
		});
	}

	public static void processRemoteMacros(AST ast, RequestDocumentCache rdc) {
		// Scan through all the ASTOperations to look for remote macros.
		ast.getCtx().getOperations().forEach(operation -> {
			// A macro defined in the file takes precedence; only operations not defined locally
			// get a remote definition.
			if (!operation.isFileMacro(ast) && operation.isRemoteMacro()) {
				operation.setIsCustomMacro(true);
				ASTMacro mac = generateASTMacro(operation, rdc);
				if (mac == null) {
					// If no ASTMacro can be generated, skip this operation.
					return;
				}
				operation.add(mac);

				/*
				 * Record the macro parent and register the ASTMacro in the macro map of the
				 * local AST.
				 */

				operation.setMacroParent(mac.getMacroParent());
				// The upper-cased key makes lookups independent of the operation's case.
				ast.getCtx().getMacroMap().put(mac.getMacroName().toUpperCase(), mac);

			}
		});
		// Add warnings to ASTOperations that were not resolved
		addMissingMacroDiagnostics(ast);
	}

	/**
	 * Returns null while the member is not in the request cache; that operation is skipped and
	 * later gets a missing-macro diagnostic.
	 */
	private static ASTMacro generateASTMacro(ASTOperation astOperation, RequestDocumentCache rdc) {
		String macro = astOperation.getOperation().toUpperCase();
		MacroReference reference = getRemoteMacroMap().get(astOperation.getRemoteMacroKey());
		if (rdc.get(astOperation.getRemoteMacroKey(reference)) == null) {
			return null;
		}
		// Scan positions are 1-based and lsp4j Position is 0-based, so line 10, column 1 becomes
		// (9, 0).
		Position p = new Position(reference.getFileLineNo() - 1, reference.getStartColumnNo() - 1);
		ASTMacro mac = new ASTMacro(astOperation, p, macro);
		mac.setIsCustomMacro(true);
		mac.setIsRemoteMacro(true);
		mac.setMacroParent(reference.getFileName());
		mac.setMacroName(macro);
		mac.setDefinition(astOperation);
		// Null params become an empty list so consumers need no null check.
		if (reference.getMacroParams() != null) {
			mac.setParameters(Arrays.asList(reference.getMacroParams()));
		} else {
			mac.setParameters(new ArrayList<>());
		}
		mac.setURI(rdc.get(astOperation.getRemoteMacroKey(reference)).getUri());
		return mac;

	}

	/**
	 * Add macros that were found in the remote macro map to {@link OperationInformationTrie} so that
	 * completion items are provided for these remote macros.
	 */
	private static void addCompletionItems() {
		getRemoteMacroMap().values().forEach(reference -> {
			// Names already found by the local macro scan are not added here.
			if (!isLocalMacro(reference.getName())) {
				OperationInformationTrie.add(OperationInformation.createFromMaclibScan(reference));
			}
		});
	}

	private static boolean isLocalMacro(String name) {
		/*
		 * Check whether the macro definition is defined locally in the File Macro Scan
		 * Request.
		 */
		return LocalMacroResolver.getMacrosScanned().containsKey(name);
	}

	/**
	 * Add a warning for any operation that is a suspected remote macro invocation but
	 * could not be resolved.
	 */
	private static void addMissingMacroDiagnostics(AST ast) {
		ast.getCtx().getOperations().forEach(operation -> {
			// Runs after ASTMacro children are attached, so a remote operation with no children
			// was not resolved.
			if (operation.isRemoteMacro() && operation.children.isEmpty()) {
				operation.addFailedMacroResolutionDiagnostic(ast);
			}
		});
	}

}
