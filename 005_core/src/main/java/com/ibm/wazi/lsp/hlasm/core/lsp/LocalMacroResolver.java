package com.ibm.wazi.lsp.hlasm.core.lsp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.dmh.scan.classify.ScanProperties;
import com.ibm.dmh.util.FileUtils;
import com.ibm.teamz.classify.ClassifyFileContent;
import com.ibm.wazi.lsp.common.core.Logger;
import com.ibm.wazi.lsp.common.core.feature.GlobExpander;
import com.ibm.wazi.lsp.hlasm.core.handlers.ASTCache;
import com.ibm.wazi.lsp.hlasm.core.handlers.Validator;
import com.ibm.wazi.lsp.hlasm.core.parser.AST;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTMacro;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTOperation;
import com.ibm.wazi.lsp.hlasm.core.parser.OperationInformation;
import com.ibm.wazi.lsp.hlasm.core.parser.OperationInformationTrie;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentItem;

/**
 * This class is used to resolve macros that are defined in the locally configured macro libraries.
 * 
 * This class uses classify to walk through the maclib directories specified in Settings.
 * 
 * Classify generates a report for each file in those directories, from which the references are used to
 * parse out every macro def that exists in a file. All these macros are then added to maps that hold
 * them in memory.
 * 
 */
public class LocalMacroResolver {

	private static boolean alreadyScanned = false;
	/**
	 * Macro names are stored upper-cased and map to the parent name of their defining file.
	 * macrosContent is keyed by parent, and macroPaths and macroParams are keyed by macro name.
	 */
	private static Map<String, String> macrosScanned = new HashMap<>();
	private static Map<String, JsonObject> macrosContent = new HashMap<>();
	private static Map<String, String> macroPaths = new HashMap<>();
	private static Map<String, List<String>> macroParams = new HashMap<>();
	/**
	 * Both maps are keyed by absolute file path. fileMetadataMap holds raw classify output for
	 * every scanned file. macroMetadataMap holds the parsed "classify" object only for files that
	 * define a macro.
	 */
	private static Map<String, String> fileMetadataMap = new HashMap<>();
	private static Map<String, JsonObject> macroMetadataMap = new HashMap<>();

	/**
	 * These maps are keyed by document URI, except alreadyScannedIDz, which is keyed by maclib
	 * pattern.
	 */
	private static Map<String, Boolean> alreadyScannedIDz = new HashMap<>();
	private static Map<String, Map<String, String>> macrosScannedIDz = new HashMap<>();
	private static Map<String, Map<String, JsonObject>> macrosContentIDz = new HashMap<>();
	private static Map<String, Map<String, String>> macroPathsIDz = new HashMap<>();
	private static Map<String, Map<String, List<String>>> macroParamsIDz = new HashMap<>();

	private LocalMacroResolver() {
	}

	/**
	 * The maps are replaced rather than cleared. Maps handed out earlier by the getters keep their
	 * old contents. Classify runs again on the next scan because its cached output is dropped too.
	 */
	public static void reload() {
		alreadyScanned = false;
		macrosScanned = new HashMap<>();
		macrosContent = new HashMap<>();
		macroPaths = new HashMap<>();
		macroParams = new HashMap<>();
		fileMetadataMap = new HashMap<>();
		macroMetadataMap = new HashMap<>();
		alreadyScannedIDz = new HashMap<>();
		macrosScannedIDz = new HashMap<>();
		macrosContentIDz = new HashMap<>();
		macroPathsIDz = new HashMap<>();
		macroParamsIDz = new HashMap<>();
	}

	/**
	 * Only the per-document IDz caches are dropped. The classify caches shared across documents
	 * are kept.
	 */
	public static void reload(String uri) {
		alreadyScannedIDz.remove(uri);
		macrosScannedIDz.remove(uri);
		macrosContentIDz.remove(uri);
		macroPathsIDz.remove(uri);
		macroParamsIDz.remove(uri);
	}

	public static void processLocalMacros(AST ast, String uri) {
		if (HLASMSettings.isIDz()) {
			processLocalMacrosIDz(ast, uri);
		} else {
			processLocalMacros(ast);
		}
	}

	/**
	 *
	 * Any operation contained within the parsed AST is compared to the list of macros that has been scanned by the
	 * LocalMacroResolver. If it is a known local macro and it is NOT a file macro then a new ASTMacro object is
	 * created from the scan result of the macro. If a new ASTMacro was created, then it is added to the
	 * Ctx as a macro that can be then referenced by this particular file.
	 * 
	 * @param ast AST ctx of file
	 */
	private static void processLocalMacros(AST ast) {
		ast.getCtx().getOperations().forEach(operation -> {
			if (!operation.isFileMacro(ast) && operation.isLocalMacro()) {
				String macroParent = macrosScanned.get(operation.getOperation().toUpperCase());
				operation.setIsCustomMacro(true);
				ASTMacro mac = generateASTMacro(operation, macroParent, macrosContent.get(macroParent));
				if (mac == null) {
					return;
				}
				operation.add(mac);
				operation.setMacroParent(mac.getMacroParent());
				ast.getCtx().getMacroMap().put(mac.getMacroName().toUpperCase(), mac);
			}
		});

		// This must run after the loop so that operations resolved above already have children and
		// are not flagged.
		addMissingMacroDiagnostics(ast);
	}

	/**
	 * Any operation that is a local macro but has no children after processing means we couldn't resolve the macro
	 * for whatever reason. In that case we should add a diagnostic to the file on that operation.
	 * 
	 * @param ast AST ctx of file
	 */
	private static void addMissingMacroDiagnostics(AST ast) {
		ast.getCtx().getOperations().forEach(operation -> {
			if (operation.isLocalMacro()) {
				if (operation.children.isEmpty()) {
					operation.addFailedMacroResolutionDiagnostic(ast);
				}
			}
		});
	}

	/**
	 * This method takes in a specified Operation and checks if it corresponds to any of the macros that have been
	 * loaded by Classify from the local maclibs. On the first call the local maclibs are scanned; afterwards the
	 * cached scan results are used. If the macro is found, an ASTMacro is built and added as a child of the
	 * ASTOperation, otherwise document requests may be queued.
	 * 
	 * @param astOperation Operation node to be compared the macros currently loaded by Classify
	 * @param macro        The specified operation value
	 * @param uri          The file URI in which the Operation node is contained in
	 * @param requests     List of Document requests to be populated when a document needs to be requested
	 */
	public static void handleMacro(ASTOperation astOperation, String macro, String uri, List<Callable<?>> requests) {
		AST ast = ASTCache.getLastGoodAST(uri);

		// Dont look for local macros if the current macro already exists
		if (ast == null || macroAlreadyFound(astOperation, macro, ast)) {
			return;
		}

		// Otherwise handle the scanning of the source
		if (alreadyScanned) {
			findMacroInCache(ast, astOperation, macro, uri, requests);
		} else {
			Validator.notifyProgress(50, "Scanning local macro libraries");
			for (String maclib : HLASMSettings.getLocalMaclibs()) {
				searchMaclib(maclib);
			}

			// Handle the Reduced Logging Feature (only process if we actually found the macro)
			if (!HLASMSettings.isReduceCustomMacroLoggingEnabled()) {
				handleSendingRequests(ast, astOperation, macro, uri, requests);
			} else if (HLASMSettings.isReduceCustomMacroLoggingEnabled()
					&& macroPaths.get(macro.toUpperCase()) != null) {
				setDocument(macro.toUpperCase(), ast, astOperation);
			}

			alreadyScanned = true;
		}

	}

	/**
	 *
	 * Check if macro has already been found
	 *
	 */
	private static boolean macroAlreadyFound(ASTOperation astOperation, String macro, AST ast) {
		// A name already in the macro map is never rescanned. A custom macro is rebuilt for this
		// operation from the cached scan, and true is returned either way.
		if (ast.getCtx().getMacroMap().containsKey(macro.toUpperCase())) {
			if (ast.getCtx().getMacroMap().get(macro.toUpperCase()).isCustomMacro()
					&& macrosScanned.get(macro.toUpperCase()) != null) {
				setMacro(macro.toUpperCase(), ast, astOperation);
			}
			return true;
		}
		return false;
	}

	/**
	 * Pull a macro out of the local cache of scanned macro values and store it against the operation node being handled
	 * 
	 * @param ast          the AST object
	 * @param astOperation The operation node we are resolving
	 * @param macro        the operation value
	 * @param uri          the document URI who's local source we are resolving macros for
	 * @param requests     handled requests due to the macro not having been loaded into memory this time through the
	 *                     resolver
	 */
	private static void findMacroInCache(AST ast, ASTOperation astOperation, String macro, String uri,
			List<Callable<?>> requests) {
		if (HLASMSettings.isReduceCustomMacroLoggingEnabled()) {
			setDocument(macro.toUpperCase(), ast, astOperation);
		} else {
			if (macrosScanned.get(macro.toUpperCase()) != null) {
				handleRequests(astOperation, macro, uri, requests, ast);

			} else {
				// Don't create lookup log if its a system macro or there are remote maclibs configured
				if (shouldSendLoggingRequest(astOperation)) {
					handleRequests(macro, uri, requests);
				}
			}
		}
	}

	private static void handleSendingRequests(AST ast, ASTOperation astOperation, String macro, String uri,
			List<Callable<?>> requests) {
		// send request
		if (macroPaths.get(macro.toUpperCase()) != null) {
			handleRequests(astOperation, macro, uri, requests, ast);

		} else {
			if (shouldSendLoggingRequest(astOperation)) {
				handleRequests(macro, uri, requests);
			}
		}
	}

	/**
	 * Lookup log request should fire under the following conditions: 1. When the Operation we are processing is not a
	 * System Macro that this Language Server knows about AND 2. When no remote maclibs are specified
	 * 
	 * @return true if a lookup request should be sent
	 */
	private static boolean shouldSendLoggingRequest(ASTOperation astOperation) {
		// Both conditions must hold: the operation is not a system macro, and the remote maclib
		// list is null or empty.
		return (!astOperation.isSystemMacro()
				&& (HLASMSettings.getRemoteMaclibs() == null || HLASMSettings.getRemoteMaclibs().isEmpty()));
	}

	private static void handleRequests(ASTOperation astOperation, String macro, String uri, List<Callable<?>> requests,
			AST ast) {
		String macroParent = macrosScanned.get(macro.toUpperCase());
		// macroParent is added to the requested set before the request is queued, so later
		// operations in the same pass do not queue the same file again. The macro node is attached
		// now, before the document has arrived. When the file is already requested but not yet
		// cached, nothing is attached.
		if (macroParent != null && RequestDocumentCache.getInstance().get(macroParent) == null
				&& !RequestDocumentCache.getInstance().getRequestedDocuments().contains(macroParent)) {
			RequestDocumentCache.getInstance().getRequestedDocuments().add(macroParent);
			requests.add(() -> {
				return RequestDocumentCache.getInstance().getDocument(macroParent, uri, uri, "MACLIB");
			});
			setMacro(macro.toUpperCase(), ast, astOperation);
		} else if (RequestDocumentCache.getInstance().get(macroParent) != null) {
			// add macro to map
			setMacro(macro.toUpperCase(), ast, astOperation);
		}
	}

	/**
	 * This path is for names not found in any scanned maclib, so the request is keyed by the macro
	 * name instead of a parent file.
	 */
	private static void handleRequests(String macro, String uri, List<Callable<?>> requests) {
		if (RequestDocumentCache.getInstance().get(macro) == null
				&& !RequestDocumentCache.getInstance().getRequestedDocuments().contains(macro)) {
			RequestDocumentCache.getInstance().getRequestedDocuments().add(macro);
			requests.add(() -> {
				return RequestDocumentCache.getInstance().getDocument(macro, uri, uri, "MACLIB");
			});
		}
	}

	private static void setMacro(String macro, AST ast, ASTOperation astOperation) {
		String macroParent = macrosScanned.get(macro);
		astOperation.setIsCustomMacro(true);
		astOperation.setMacroParent(macroParent);
		ASTMacro macroNode = generateASTMacro(astOperation, macroParent,
				macrosContent.get(macroParent));
		astOperation.add(macroNode);
		ast.getCtx().getMacroMap().put(macro.toUpperCase(), macroNode);

	}

	private static void setDocument(String macro, AST ast, ASTOperation astOperation) {
		if (macroPaths.get(macro.toUpperCase()) != null) {
			try {
				TextDocumentItem tdi = readFile(macro);
				// A null from readFile means the file could not be read. In that case the macro is
				// not attached.
				if (tdi == null) {
					return;
				}

				RequestDocumentCache.getInstance().setDocument(macrosScanned.get(macro), tdi);
			} catch (IOException e) {
				Logger.logException(e.getMessage(), e);
			}
			setMacro(macro, ast, astOperation);
		}
	}

	/**
	 * Search through a path and determine all the files contained in the path. Then simple call a scan of those files
	 * and catalog them. This requires the path directly being read to be a directory not a file.
	 * 
	 * @param maclib glob pattern of the maclib to search
	 */
	private static void searchMaclib(String maclib) {
		List<File> paths = walkGlob(maclib);
		if (paths.isEmpty()) {
			Logger.logInfo("Could not locate maclib at path: " + maclib);
			return;
		}

		for (File path : paths) {
			scanForMacros(path);
		}
		// Completion items are re-added for every macro scanned so far, not only those from this
		// maclib.
		addCompletionItems();
	}

	/**
	 * Gets the contents of the passed-in glob pattern as a list of File objects.
	 * 
	 * @param globPattern Glob pattern with wildcard matching
	 * @return List of File objects
	 */
	public static List<File> walkGlob(String globPattern) {
		List<File> macroFiles = new ArrayList<>();
		for (URI workspace : HLASMSettings.getWorkspaceDirectories()) {
			// Backslashes are turned into forward slashes in both the pattern and the workspace
			// root, so Windows paths match the glob. Results from all workspace directories are
			// combined. A workspace with no match is skipped.
			List<Path> paths = GlobExpander.expandGlobToDirectories(globPattern.replace("\\", "/"),
					workspace.getPath().replace("\\", "/"));

			if (paths == null || paths.isEmpty()) {
				continue;
			}
			for (Path path : paths) {
				macroFiles.add(path.toFile());
			}
		}

		return macroFiles;
	}

	/**
	 * Scan the contents of a source library for all Macros contained in the lower level files.
	 * 
	 * @param maclib directory of the maclib to scan
	 */
	public static void scanForMacros(File maclib) {

		if (maclib == null) {
			return;
		}
		// Every child file matches. The non-IDz path then filters by extension, while the IDz path
		// classifies every file.
		Pattern pattern = Pattern.compile(".*");
		ClassifyFileContent cfc = new ClassifyFileContent();
		ScanProperties scanProps = createScanProperties();

		String maclibPath = maclib.getPath();
		for (final File file : FileUtils.findChildren(maclib, pattern)) {
			// Cache the classify scan metadata to avoid repeating the scan operation
			String key = file.getAbsolutePath();
			// A file in fileMetadataMap has already been classified. Only files whose output
			// contained a macro definition also have an entry in macroMetadataMap, so other files
			// are skipped without rescanning.
			if (fileMetadataMap.containsKey(key)) {
				if (macroMetadataMap.containsKey(key)) {
					JsonObject scannedMacroJson = macroMetadataMap.get(file.getAbsolutePath());
					String macroParent = parseMacroParent(scannedMacroJson);
					cacheMacroPaths(scannedMacroJson, macroParent.toUpperCase(), file);
					Map<String, List<String>> macroParamsFromJson = parseMacroParams(scannedMacroJson);
					cacheMacroParams(macroParamsFromJson);
				}
			} else {
				// Scan the file -- IF the file is a macro or include file defined in the settings
				if (isHlasmOrMacroFile(file.getPath())) {
					Logger.logInfo("Scanning local macro file: " + file.getPath());
					String fileMetadata = cfc.getFilesMetadata(maclibPath, file.getName(), scanProps);
					fileMetadataMap.put(file.getAbsolutePath(), fileMetadata);

					// This is a cheap substring test before the JSON parse. It only matches when
					// the classify output has that exact spacing and key order.
					if (fileMetadata.contains("{\"type\":\"MACRO_DEF\"")) {
						JsonObject scannedMacroJson = JsonParser.parseString(fileMetadata).getAsJsonObject()
								.get("classify").getAsJsonObject();

						macroMetadataMap.put(file.getAbsolutePath(), scannedMacroJson);
						String macroParent = parseMacroParent(scannedMacroJson);
						cacheMacroPaths(scannedMacroJson, macroParent.toUpperCase(), file);

						Map<String, List<String>> macroParamsFromJson = parseMacroParams(scannedMacroJson);
						cacheMacroParams(macroParamsFromJson);
					}
				}
			}

		}
	}

	private static Map<String, List<String>> parseMacroParams(JsonObject scannedMacroJson) {
		Map<String, List<String>> macroParamsMap = new HashMap<>();
		// A null report or one with no references yields an empty map, never null.
		if (scannedMacroJson == null) {
			return macroParamsMap;
		}
		JsonArray references = scannedMacroJson.getAsJsonArray("references");
		if (references == null || references.isEmpty()) {
			return macroParamsMap;
		}

		// Extract macro params
		references.forEach(reference -> {
			if (reference.isJsonObject()) {
				JsonObject obj = reference.getAsJsonObject();
				if (obj.get("type").getAsString().equalsIgnoreCase("MACRO_DEF")) {
					extractParams(obj, macroParamsMap);
				}
			}
		});
		return macroParamsMap;
	}

	private static void extractParams(JsonObject obj, Map<String, List<String>> macroParamsMap) {
		JsonElement params = obj.get("macroParams");
		if (params == null) {
			return;
		}
		// Only non-empty parameter arrays are stored. A macro without parameters gets no entry, so
		// later lookups return null rather than an empty list.
		JsonArray macroParamsArray = params.getAsJsonArray();
		if (macroParamsArray.size() > 0) {
			List<String> macroParamsList = new ArrayList<>();
			macroParamsArray.forEach(macroParam -> macroParamsList.add(macroParam.getAsString()));
			macroParamsMap.put(obj.get("name").getAsString().toUpperCase(), macroParamsList);
		}
	}

	private static void cacheMacroParams(Map<String, List<String>> macroParamsFromJson) {
		// Entries from later files replace those already held for the same macro name.
		macroParamsFromJson.keySet().forEach(key -> macroParams.put(key, macroParamsFromJson.get(key)));

	}

	/**
	 * Each macro has a path and we need to read that path from disk and convert it to a TextDocumentItem that is
	 * consumable by the LSPServer.
	 * 
	 * @param macro saved local macro
	 * @return TextDocumentItem that represents the macro
	 */
	private static TextDocumentItem readFile(String macro) throws IOException {
		StringBuilder sb;
		TextDocumentItem tdi = null;
		try (BufferedReader br = new BufferedReader(new FileReader(macroPaths.get(macro.toUpperCase())))) {
			sb = new StringBuilder();

			// Lines are rejoined with the platform line separator. This replaces the original line
			// endings and always leaves a trailing separator.
			String line = br.readLine();
			while (line != null) {
				sb.append(line);
				sb.append(System.lineSeparator());
				line = br.readLine();
			}

			String text = sb.toString();
			tdi = new TextDocumentItem("file://" + macroPaths.get(macro), "hlasm", 1, text);

		} catch (IOException e) {
			Logger.logException(e.getMessage(), e);
		}
		return tdi;
	}

	/**
	 * For the specified scanned macro, cache all of the macro names into a Map that stores the macroName -> macroPath.
	 * 
	 * @param scannedMacroJson Represents a macro scan result in Classify
	 * @param macroParent name of the macro parent
	 * @param file the file being added to the cache
	 */
	private static void cacheMacroPaths(JsonObject scannedMacroJson, String macroParent, File file) {
		// Every macro definition in a file maps to the same path and parent. A same-named macro in
		// a later file overwrites both. Scan content is stored once per parent.
		Map<String, Range> macroNames = parseMacroNames(scannedMacroJson);
		for (String name : macroNames.keySet()) {
			macroPaths.put(name.toUpperCase(), file.getAbsolutePath());
			macrosScanned.put(name.toUpperCase(), macroParent);
		}
		macrosContent.put(macroParent, scannedMacroJson);
	}

	/***
	 * Takes a {@link JsonObject} that represents an entire Classify Report around a file and uses it to extract the
	 * macro parent name.
	 * 
	 * @param scannedMacroJson {@link JsonObject} that represents an entire Classify Report around a macro.
	 * @return The parent name of the macro extracted
	 */
	public static String parseMacroParent(JsonObject scannedMacroJson) {
		// The parent is the scan name up to the first dot. For example, "ABC.MAC" gives "ABC" and
		// "A.B.C" gives "A".
		String macroParent = scannedMacroJson.get("name").getAsString();
		if (macroParent.contains(".")) {
			return macroParent.split("\\.")[0];
		}
		return macroParent;
	}

	/**
	 * Takes a {@link JsonObject} that represents an entire Classify Report around a macro and uses it to extract all of
	 * the macro def names and map them to zero ranges.
	 * 
	 * @param scannedMacroJson {@link JsonObject} that represents an entire Classify Report around a file.
	 * @return A {@link Map} containing macroName -> {@link Range}
	 */
	public static Map<String, Range> parseMacroNames(JsonObject scannedMacroJson) {
		Map<String, Range> macros = new HashMap<>();
		JsonArray references = scannedMacroJson.getAsJsonArray("references");
		references.forEach(reference -> {
			if (reference.isJsonObject()) {
				JsonObject obj = reference.getAsJsonObject();
				if (obj.get("type").getAsString().equalsIgnoreCase("MACRO_DEF")) {
					// Only the keys are used by callers, so every range is zero.
					Range range = new Range(new Position(0, 0), new Position(0, 0)); // We dont need a range
					macros.put(obj.get("name").getAsString().toUpperCase(), range);
				}
			}
		});
		return macros;
	}

	/**
	 * Generate an ASTMacro representing the macro that is defined in a local maclib. Treats the
	 * {@link ASTOperation} as the definition.
	 * 
	 * @param astOperation      A specific macro call within some AST
	 * @param macroParent       Parent of macro (filename)
	 * @param scannedMacroJson  The macro parent scan result
	 * 
	 * @return a new {@link ASTMacro}
	 */
	private static ASTMacro generateASTMacro(ASTOperation astOperation, String macroParent,
			JsonObject scannedMacroJson) {
		String macroName = astOperation.getOperation();
		// The position comes from the scan result, and falls back to (0, 0) when the definition or
		// scan content is missing.
		ASTMacro mac = new ASTMacro(astOperation, parsePosition(scannedMacroJson, macroName), macroName);
		mac.setIsCustomMacro(true);
		mac.setMacroParent(macroParent);
		mac.setMacroName(macroName);
		mac.setDefinition(astOperation);
		mac.setParameters(macroParams.get(astOperation.getOperation().toUpperCase()));
		mac.setURI("file://" + macroPaths.get(astOperation.getOperation().toUpperCase()));
		return mac;
	}

	/**
	 * Registers every scanned local macro as a completion item.
	 */
	private static void addCompletionItems() {
		macrosScanned.keySet().forEach(macro -> {
			Position p = parsePosition(macrosContent.get(macrosScanned.get(macro)), macro);
			Range r = new Range(p, p);
			OperationInformation completionInfo = OperationInformation.createFromMaclibScan(macro.toUpperCase(),
					macroParams.get(macro.toUpperCase()), r);
			OperationInformationTrie.add(completionInfo);
		});
	}

	/**
	 * Parses the position that a macro occurs on within the source, by passing in the JSON result that was obtained
	 * when scanning the macro.
	 * 
	 * @param scannedMacroJson the macro scan result
	 * @param operation        the operation in source
	 */
	private static Position parsePosition(JsonObject scannedMacroJson, String operation) {
		Position start = new Position(0, 0);
		if (scannedMacroJson == null) {
			return start;
		}
		JsonArray references = scannedMacroJson.getAsJsonArray("references");
		if (references == null) {
			return start;
		}

		references.forEach(reference -> {
			if (reference.isJsonObject()) {
				JsonObject obj = reference.getAsJsonObject();
				if (obj.get("type").getAsString().equalsIgnoreCase("MACRO_DEF")
						&& obj.get("name").getAsString().equalsIgnoreCase(operation) && obj.get("fileLineNo") != null
						&& obj.get("startColumnNo") != null) {
					// fileLineNo and startColumnNo are 1-based while LSP positions are 0-based.
					// For example, line 12, column 1 becomes (11, 0). If several definitions
					// match, the last one wins. With no match, (0, 0) is returned.
					start.setLine(obj.get("fileLineNo").getAsInt() - 1);
					start.setCharacter(obj.get("startColumnNo").getAsInt() - 1);
				}
			}
		});
		return start;
	}

	/**
	 * The getters return the live maps, so callers see later scans until reload() replaces them.
	 */
	public static Map<String, String> getMacrosScanned() {
		return macrosScanned;
	}

	public static Map<String, JsonObject> getMacrosContent() {
		return macrosContent;
	}

	public static Map<String, String> getMacroPaths() {
		return macroPaths;
	}

	public static Map<String, List<String>> getMacroParams() {
		return macroParams;
	}

	public static Map<String, String> getFileMetadataMap() {
		return fileMetadataMap;
	}

	public static Map<String, JsonObject> getMacroMetadataMap() {
		return macroMetadataMap;
	}

	/*
	 * BEGIN: Methods and calls for dealing with the IDz version of the 
	 * LocalMacroResolver.
	 * The Macros that are stored here are stored on a per document level (uri to macro param names and values)
	 * 
	 * This is required as depending on the document that is being worked on will determine
	 * which maclibsDSNs are configured on the system.
	 */
	public static void processLocalMacrosIDz(AST ast, String uri) {
		ast.getCtx().getOperations().forEach(operation -> {
			if (!operation.isFileMacro(ast) && operation.idzIsLocalMacro()) {
				String macroParent = macrosScannedIDz.get(uri).get(operation.getOperation().toUpperCase());
				operation.setIsCustomMacro(true);
				ASTMacro mac = generateASTMacroIDz(uri, operation, macroParent,
						macrosContentIDz.get(uri).get(macroParent));
				if (mac == null) {
					return;
				}
				operation.add(mac);
				operation.setMacroParent(mac.getMacroParent());
				ast.getCtx().getMacroMap().put(mac.getMacroName().toUpperCase(), mac);
			}
		});

		addMissingMacroDiagnosticsIDz(ast);
	}

	/**
	 * Any operation that is a local macro but has no children after processing means we couldn't resolve the macro
	 * for whatever reason. In that case we should add a diagnostic to the file on that operation.
	 * 
	 * @param ast AST ctx of file
	 */
	private static void addMissingMacroDiagnosticsIDz(AST ast) {
		ast.getCtx().getOperations().forEach(operation -> {
			if (operation.isLocalMacro()) {
				if (operation.children.isEmpty()) {
					operation.addFailedMacroResolutionDiagnostic(ast);
				}
			}
		});
	}
	
	public static void handleMacroIDz(ASTOperation astOperation, String macro, String uri) {
		AST ast = ASTCache.getLastGoodAST(uri);

		// A null or empty maclib list for this URI ends the lookup early, as does a macro already
		// in the map.
		List<String> maclibs = HLASMSettings.getIDzLocalMaclibsForURI(uri);

		// Don't scan the source for a macro that already exists
		if (ast == null || ast.getCtx().getMacroMap().containsKey(macro.toUpperCase()) || maclibs == null
				|| maclibs.isEmpty()) {
			return;
		}

		// For each maclib being specified -- populate the in memory cache that stores
		// local macros for that SPECIFIC URI.

		// search each maclib and catalog the macros found.
		for (String maclib : maclibs) {
			// If this specific maclib dsn has already been scanned then
			if (alreadyScannedIDz.get(maclib) != null && alreadyScannedIDz.get(maclib).booleanValue()) {
				// Save document and set the macro
				if (setDocumentIDz(uri, macro.toUpperCase(), ast, astOperation)) {
					// macro found and documents set
					// dont search for it across all DSN's
					return;
				}
			}
			// This runs for every maclib the cached lookup did not resolve, including ones already
			// scanned. Repeat scans stay cheap because classify output is cached per absolute file
			// path in fileMetadataMap.
			searchMaclibIDz(uri, maclib);
		}

		// Use if we actually found the macro
		if (macroPathsIDz.get(uri) != null && macroPathsIDz.get(uri).get(macro.toUpperCase()) != null) {
			setDocumentIDz(uri, macro.toUpperCase(), ast, astOperation);
		}
	}

	private static boolean setDocumentIDz(String uri, String macro, AST ast, ASTOperation astOperation) {
		if (macroPathsIDz.get(uri) != null && macroPathsIDz.get(uri).get(macro) != null) {

			try {
				TextDocumentItem tdi = readFileIDz(uri, macro);
				// The document cache key is the macro parent joined with the URI. The same parent
				// found through different documents' maclibs is therefore kept as separate
				// entries.
				RequestDocumentCache.getInstance().setDocument(macrosScannedIDz.get(uri).get(macro) + uri, tdi);

				// Trigger setting associated macro
				String macroParent = macrosScannedIDz.get(uri).get(macro);
				astOperation.setIsCustomMacro(true);
				astOperation.setMacroParent(macroParent);
				ASTMacro macroNode = generateASTMacroIDz(uri, astOperation, macroParent, macrosContentIDz.get(uri).get(macroParent));
				astOperation.add(macroNode);
				ast.getCtx().getMacroMap().put(macro.toUpperCase(), macroNode);
				return true;
			} catch (IOException e) {
				Logger.logException(e.getMessage(), e);
			}
		}
		return false;
	}

	/**
	 * Each macro has a path and we need to read that path from disk and convert it to a TextDocumentItem that is
	 * consumable by the LSPServer.
	 * 
	 * @param uri   URI of the document the macro was scanned for
	 * @param macro saved local macro
	 * @return TextDocumentItem that represents the macro
	 */
	private static TextDocumentItem readFileIDz(String uri, String macro) throws IOException {
		StringBuilder sb;
		TextDocumentItem tdi = null;
		try (BufferedReader br = new BufferedReader(new FileReader(macroPathsIDz.get(uri).get(macro)))) {
			sb = new StringBuilder();

			String line = br.readLine();
			while (line != null) {
				sb.append(line);
				sb.append(System.lineSeparator());
				line = br.readLine();
			}

			String text = sb.toString();
			tdi = new TextDocumentItem("file://" + macroPathsIDz.get(uri).get(macro), "hlasm", 1, text);

		} catch (IOException e) {
			Logger.logException(e.getMessage(), e);
		}
		return tdi;
	}

	/**
	 * Search through a dataset (through a glob) to find Java File object and determine all the files contained in the
	 * path. Then simple call a scan of those files and catalog them. This requires the path directly being read to be a
	 * directory not a file.
	 * 
	 * @param uri    URI of the document the maclib is searched for
	 * @param maclib glob pattern of the maclib to search
	 */
	private static void searchMaclibIDz(String uri, String maclib) {
		List<File> paths = walkGlob(maclib);
		if (paths.isEmpty()) {
			Logger.logInfo("Could not locate maclib at path: " + maclib);
			return;
		}

		// The per-URI maps must exist before scanning, because cacheMacroPathsIDz calls
		// get(uri).put(...) without a null check.
		macroPathsIDz.computeIfAbsent(uri, x -> new HashMap<>());
		macrosContentIDz.computeIfAbsent(uri, x -> new HashMap<>());
		macrosScannedIDz.computeIfAbsent(uri, x -> new HashMap<>());

		for (File path : paths) {
			scanForMacrosIDz(uri, path);
		}
		// A maclib is marked scanned only when its glob matched at least one directory.
		alreadyScannedIDz.put(maclib, true);
	}

	/**
	 * Scan the contents of a maclib for all Macros contained in the lower level files that are NOT already cached.
	 * 
	 * @param uri    URI of the file being scanned
	 * @param maclib Java File object that represents the highest directory (dataset in IDz) getting scanned. Any
	 *               lower-level files will be required to be traversed to find if they are macro libraries.
	 */
	public static void scanForMacrosIDz(String uri, File maclib) {

		if (maclib == null) {
			return;
		}
		Pattern pattern = Pattern.compile(".*");
		ClassifyFileContent cfc = new ClassifyFileContent();
		ScanProperties scanProps = createScanProperties();

		String maclibPath = maclib.getPath();
		for (final File file : FileUtils.findChildren(maclib, pattern)) {
			// Cache the classify scan metadata to avoid repeating the scan operation
			String key = file.getAbsolutePath();
			// fileMetadataMap and macroMetadataMap are shared with the non-IDz path and across
			// documents. A file classified for one document is reused for every other document.
			if (fileMetadataMap.containsKey(key)) {
				if (macroMetadataMap.containsKey(key)) {
					JsonObject scannedMacroJson = macroMetadataMap.get(file.getAbsolutePath());
					String macroParent = parseMacroParent(scannedMacroJson);
					cacheMacroPathsIDz(uri, scannedMacroJson, macroParent.toUpperCase(), file);

					Map<String, List<String>> macroParamsFromJson = parseMacroParams(scannedMacroJson);
					cacheMacroParamsIDz(uri, macroParamsFromJson);
				}
			} else {
				// Scan the file
				String fileMetadata = cfc.getFilesMetadata(maclibPath, file.getName(), scanProps);
				fileMetadataMap.put(file.getAbsolutePath(), fileMetadata);

				if (fileMetadata.contains("{\"type\":\"MACRO_DEF\"")) {
					JsonObject scannedMacroJson = JsonParser.parseString(fileMetadata).getAsJsonObject()
							.get("classify").getAsJsonObject();
					macroMetadataMap.put(file.getAbsolutePath(), scannedMacroJson);
					String macroParent = parseMacroParent(scannedMacroJson);
					cacheMacroPathsIDz(uri, scannedMacroJson, macroParent.toUpperCase(), file);

					Map<String, List<String>> macroParamsFromJson = parseMacroParams(scannedMacroJson);
					cacheMacroParamsIDz(uri, macroParamsFromJson);
				}
			}
		}
		// This registers the macros of every URI, not only this one, after each maclib directory.
		addCompletionItemsIdz();
	}

	/**
	 * For the specified scanned macro, cache all of the macro names into a Map that stores the macroName -> macroPath.
	 * 
	 * @param uri              URI of the file being scanned
	 * @param scannedMacroJson Represents a macro scan result in Classify
	 * @param macroParent      Parent of macro (filename)
	 * @param file             the file being added to the cache
	 */
	private static void cacheMacroPathsIDz(String uri, JsonObject scannedMacroJson, String macroParent, File file) {
		Map<String, Range> macroNames = parseMacroNames(scannedMacroJson);
		for (String name : macroNames.keySet()) {
			// IDz paths are stored with forward slashes. The non-IDz cache keeps the platform
			// form.
			macroPathsIDz.get(uri).put(name.toUpperCase(), file.getAbsolutePath().replace("\\", "/"));
			macrosScannedIDz.get(uri).put(name.toUpperCase(), macroParent);
		}
		macrosContentIDz.get(uri).put(macroParent, scannedMacroJson);
	}

	private static void cacheMacroParamsIDz(String uri, Map<String, List<String>> macroParamsFromJson) {
		// The per-URI parameter map is created on first use and then filled in the same way as an
		// existing one.
		if (macroParamsIDz.containsKey(uri)) {
			macroParamsFromJson.keySet()
					.forEach(key -> macroParamsIDz.get(uri).put(key, macroParamsFromJson.get(key)));
		} else {
			macroParamsIDz.put(uri, new HashMap<>());
			macroParamsFromJson.keySet()
					.forEach(key -> macroParamsIDz.get(uri).put(key, macroParamsFromJson.get(key)));
		}

	}

	/**
	 * Generate an ASTMacro representing the macro that exists in the MACLIB scanned for the given URI.
	 * 
	 * @param uri               URI of the file being scanned
	 * @param astOperation      Operation node to process
	 * @param macroParent       Parent of macro (filename)
	 * @param scannedMacroJson  The macro parent scan result
	 * 
	 * @return a new {@link ASTMacro}
	 */
	private static ASTMacro generateASTMacroIDz(String uri, ASTOperation astOperation, String macroParent,
			JsonObject scannedMacroJson) {
		String macroName = astOperation.getOperation();
		ASTMacro mac = new ASTMacro(astOperation, parsePosition(scannedMacroJson, macroName), macroName);
		mac.setIsCustomMacro(true);
		mac.setMacroParent(macroParent);
		mac.setMacroName(astOperation.getOperation());
		mac.setDefinition(astOperation);
		mac.setURI("file://" + macroPathsIDz.get(uri).get(astOperation.getOperation().toUpperCase()));
		mac.setParameters(macroParamsIDz.get(uri).get(astOperation.getOperation().toUpperCase()));
		return mac;

	}

	/**
	 * Registers every macro scanned for every URI as a completion item.
	 */
	private static void addCompletionItemsIdz() {
		macrosScannedIDz.entrySet().forEach(entry -> {
			macrosScannedIDz.get(entry.getKey()).keySet().forEach(macro -> {
				String macroParent = macrosScannedIDz.get(entry.getKey()).get(macro);
				Position p = parsePosition(macrosContentIDz.get(entry.getKey()).get(macroParent), macro);
				Range r = new Range(p, p);
				OperationInformation completionInfo = OperationInformation.createFromMaclibScan(macro.toUpperCase(),
						macroParamsIDz.get(entry.getKey()).get(macro.toUpperCase()), r);
				OperationInformationTrie.add(completionInfo);
			});
		});
	}

	public static Map<String, Map<String, String>> getMacrosScannedIDz() {
		return macrosScannedIDz;
	}

	public static Map<String, Map<String, String>> getMacroPathsIDz() {
		return macroPathsIDz;
	}

	public static Map<String, Map<String, JsonObject>> getMacrosContentIDz() {
		return macrosContentIDz;
	}

	/*
	 * END: Methods and calls for dealing with the IDz version of the 
	 * LocalMacroResolver.
	 * 
	 */

	private static ScanProperties createScanProperties() {
		ScanProperties scanProps = new ScanProperties();

		// Every classify scan uses the ASM language hint with NoPLX set.
		scanProps.setNoPLX(true);
		scanProps.setLanguageHint("ASM");
		return scanProps;
	}

	private static boolean isHlasmOrMacroFile(String path) {
		for (String extension : HLASMSettings.getIncludeFileExtensions()) {
			// This is a case-sensitive suffix test against the configured extensions. For example,
			// ".mac" matches "X.mac" but not "X.MAC".
			if (path.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}
}
