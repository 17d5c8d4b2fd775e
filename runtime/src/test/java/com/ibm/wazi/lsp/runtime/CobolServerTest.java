/*
 * Drives a COBOL language server running in its own process, started through ServerProcess, and
 * talks to it through an lsp4j client. Client answers the server's custom requests for COPY
 * members and code pages from maps the tests fill, and records every request and notification.
 * Group starts one server per nested class and initializes it with that subclass's options().
 * Standard opens PROG once, and its tests then share that document and the client's recordings, so
 * most assertions compare counts taken before and after a step. WithoutFeatures sends empty
 * options and checks the disabled paths. All groups share the workspace folder created once in
 * workspace().
 */
package com.ibm.wazi.lsp.runtime;

import static com.ibm.wazi.lsp.runtime.Lsp.get;
import static com.ibm.wazi.lsp.runtime.Lsp.json;
import static com.ibm.wazi.lsp.runtime.Lsp.range;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.eclipse.lsp4j.ClientCapabilities;
import org.eclipse.lsp4j.CodeActionContext;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.CodeLensParams;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.DefinitionParams;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DidChangeConfigurationParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidChangeWatchedFilesParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.DocumentFormattingParams;
import org.eclipse.lsp4j.DocumentHighlightParams;
import org.eclipse.lsp4j.DocumentLinkParams;
import org.eclipse.lsp4j.DocumentRangeFormattingParams;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.FileChangeType;
import org.eclipse.lsp4j.FileEvent;
import org.eclipse.lsp4j.FoldingRange;
import org.eclipse.lsp4j.FoldingRangeRequestParams;
import org.eclipse.lsp4j.FormattingOptions;
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializeResult;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.ReferenceContext;
import org.eclipse.lsp4j.ReferenceParams;
import org.eclipse.lsp4j.RenameParams;
import org.eclipse.lsp4j.SemanticTokensParams;
import org.eclipse.lsp4j.SymbolKind;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.lsp4j.services.LanguageServer;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The COBOL server's jobs, through the assembled Equinox runtime started as its users start it, with
 * an lsp4j client that answers the server's own requests (code pages, COPY members, preprocessor
 * output). The parser is a stand-in that builds no tree, so the jobs that need one are only checked to answer.
 */
class CobolServerTest {

	/**
	 * The application id handed to ServerProcess.start for every server these tests launch.
	 */
	private static final String APP = "com.ibm.wazi.lsp.cobol.core.application";
	/**
	 * Sent as enabledCommercialFeatures only by Standard. The names reappear in the "feature is
	 * not enabled" answers that WithoutFeatures expects.
	 */
	private static final String[] FEATURES = { "DataElementsTable", "ControlFlowGraph", "DataFlowGraph", "Preprocessor" };

	/** A fixed-format program; line 12 holds DBCS text, which makes it 75 bytes long in IBM-930. */
	static final String[] PROG = {
			"       IDENTIFICATION DIVISION.", // 0
			"       PROGRAM-ID. PROG.", // 1
			"      * first comment", // 2
			"      * second comment", // 3
			"       DATA DIVISION.", // 4
			"       WORKING-STORAGE SECTION.", // 5
			"       01 WS-REC.", // 6
			"          05 WS-A PIC X(5).", // 7
			"          05 WS-B PIC 9(3).", // 8
			"             88 WS-B-ZERO VALUE 0.", // 9
			"       01 WS-C PIC X.", // 10
			"           COPY ABC OF MYLIB.", // 11
			"       01 WS-K PIC N(2) VALUE N'\u65e5\u672c'.                                 ", // 12
			"           COPY 'DEF'.", // 13
			"       PROCEDURE DIVISION.", // 14
			"       MAIN-PARA.", // 15
			"           EXEC CICS RETURN END-EXEC.", // 16
			"           DISPLAY WS-C.", // 17
			"           STOP RUN.", // 18
			"", // 19
			"" }; // 20

	/**
	 * Root of the workspace. uri() resolves file names against it, and initializeParams sends it
	 * as the root URI. Standard's prog initializer reads it, so it must be set before the nested
	 * instances are built.
	 */
	private static Path ws;

	@BeforeAll
	static void workspace() throws Exception {
		ws = ServerProcess.runFolder("cobol-ws-");
	}

	// ---- the client ----

	/** The server's requests and notifications beyond LanguageClient. */
	public interface CobolClient extends LanguageClient {
		/**
		 * The annotations, not the Java method names, give the JSON-RPC method names that lsp4j
		 * dispatches the server's calls to.
		 */
		@JsonRequest("document/request")
		CompletableFuture<JsonObject> requestDocument(JsonObject params);

		@JsonRequest("document/codepage")
		CompletableFuture<JsonObject> requestCodepage(JsonObject params);

		@JsonNotification("includes/count")
		void includeCount(JsonObject params);

		@JsonNotification("sosi/positions")
		void sosiPositions(JsonObject params);
	}

	/**
	 * The collections are concurrent because the JSON-RPC callbacks write to them while the test
	 * thread reads them.
	 */
	static class Client extends RecordingClient implements CobolClient {
		/**
		 * Keyed by member name; tests fill it before opening a program so the COPY fetches
		 * triggered by didOpen find their members.
		 */
		final Map<String, TextDocumentItem> members = new ConcurrentHashMap<>();
		/**
		 * Keyed by document URI. A URI without an entry is answered with IBM-1047.
		 */
		final Map<String, String> codePages = new ConcurrentHashMap<>();
		final List<JsonObject> documentRequests = new CopyOnWriteArrayList<>();
		final List<String> codePageRequests = new CopyOnWriteArrayList<>();
		final List<JsonObject> includeCounts = new CopyOnWriteArrayList<>();
		final List<JsonObject> sosi = new CopyOnWriteArrayList<>();

		@Override
		public CompletableFuture<JsonObject> requestDocument(JsonObject params) {
			documentRequests.add(params);
			TextDocumentItem item = members.get(params.get("name").getAsString());
			JsonObject response = new JsonObject();
			// A known member is wrapped as {textDocument: item}. An unknown name completes with a
			// null result, and the request is still recorded.
			if (item != null) {
				response.add("textDocument", new Gson().toJsonTree(item));
			}
			return CompletableFuture.completedFuture(item == null ? null : response);
		}

		@Override
		public CompletableFuture<JsonObject> requestCodepage(JsonObject params) {
			String uri = params.get("uri").getAsString();
			codePageRequests.add(uri);
			return CompletableFuture.completedFuture(json("{encoding:'" + codePages.getOrDefault(uri, "IBM-1047") + "'}"));
		}

		@Override
		public void includeCount(JsonObject params) {
			includeCounts.add(params);
		}

		@Override
		public void sosiPositions(JsonObject params) {
			sosi.add(params);
		}

		/**
		 * Counts fetches of one member across every parent document. Tests take this before a step
		 * and wait for it to grow, to detect a refetch.
		 */
		long requests(String name) {
			return documentRequests.stream().filter(r -> r.get("name").getAsString().equals(name)).count();
		}
	}

	// ---- one server with its client ----

	abstract static class Group {
		final Client client = new Client();
		ServerProcess<LanguageServer> process;
		LanguageServer server;
		InitializeResult init;

		abstract JsonObject options();

		@BeforeAll
		void start() throws Exception {
			process = ServerProcess.start(APP, LanguageServer.class, client);
			server = process.server();
			// The initialize result is kept for the capability assertions.
			init = get(server.initialize(initializeParams(options())));
		}

		@AfterAll
		void stop() throws Exception {
			process.close();
		}

		String uri(String name) {
			return ws.resolve(name).toUri().toString();
		}

		/** Opens a document and waits for the diagnostics of its validation. */
		void open(String uri, String... lines) {
			// didOpen is a notification with no answer, so the count taken before it lets await
			// wait for the next diagnostics publication for that URI.
			int before = client.published(uri);
			server.getTextDocumentService().didOpen(new DidOpenTextDocumentParams(
					new TextDocumentItem(uri, "cobol", 1, String.join("\n", lines))));
			process.await(() -> client.published(uri) > before);
		}

		TextDocumentIdentifier doc(String uri) {
			return new TextDocumentIdentifier(uri);
		}

		Object command(String id, Object... args) {
			// The arguments travel as a JSON list, so Java Lists arrive as arrays and ranges
			// arrive as objects.
			return get(server.getWorkspaceService().executeCommand(new ExecuteCommandParams(id, List.of(args))));
		}

		/** The result as JSON; a command that answers with JSON text gives that JSON. */
		JsonElement commandJson(String id, Object... args) {
			Object result = command(id, args);
			// A String starting with { or [ is parsed. Anything else, such as the Boolean from
			// cobol.revalidate, is turned into a JSON tree by Gson.
			return result instanceof String s && (s.startsWith("{") || s.startsWith("[")) ? JsonParser.parseString(s)
					: new Gson().toJsonTree(result);
		}

		List<DocumentSymbol> symbols(String uri) {
			// Each Either is unwrapped to its right side, which assumes the server answers with
			// hierarchical DocumentSymbols rather than SymbolInformation.
			return get(server.getTextDocumentService().documentSymbol(new DocumentSymbolParams(doc(uri)))).stream()
					.map(e -> e.getRight()).toList();
		}
	}

	/**
	 * The test JVM's pid becomes the process id and the client capabilities are empty. The options
	 * go in as initializationOptions.
	 */
	static InitializeParams initializeParams(JsonObject options) {
		InitializeParams params = new InitializeParams();
		params.setProcessId((int) ProcessHandle.current().pid());
		params.setRootUri(ws.toUri().toString());
		params.setCapabilities(new ClientCapabilities());
		params.setInitializationOptions(options);
		return params;
	}

	// ---- a client with every feature, CICS lenses and format settings ----

	@Nested
	@TestInstance(TestInstance.Lifecycle.PER_CLASS)
	class Standard extends Group {

		final String prog = uri("PROG.cbl");

		@Override
		JsonObject options() {
			// zcodeformatSettings is a JSON string inside the options, not an object, hence the
			// escaped quotes. endOfAreaB 72 is expected to show up as line.wrapping.max.length 71
			// in the preferences test.
			JsonObject options = json("{enableCodeFolding:true, cicsSupportedResources:['PROGRAM','FILE'],"
					+ " zcodeformatSettings:\"{cobol:{reservedWordCase:'lower', endOfAreaB:72},"
					+ " copybook:{commentCase:'upper'}}\"}");
			// Added as a real JSON array, unlike the format settings string.
			options.add("enabledCommercialFeatures", new Gson().toJsonTree(FEATURES));
			return options;
		}

		@BeforeAll
		void openProg() {
			client.members.put("ABC", new TextDocumentItem(uri("ABC.cpy"), "cobol", 1, "       01 ABC-REC PIC X.\n"));
			client.members.put("DEF", new TextDocumentItem(uri("DEF.cpy"), "cobol", 1, "       01 DEF-REC PIC X.\n"));
			// PROG is also registered under its own name, so the preprocessor test's fetch of that
			// name is answered.
			client.members.put("PROG", new TextDocumentItem(uri("PROG.lst"), "cobol", 1, String.join("\n", PROG)));
			// Only prog gets this code page, so its SO/SI positions, byte lengths and overflow
			// lines are computed in it.
			client.codePages.put(prog, "IBM-930");
			open(prog, PROG);
		}

		@Test
		void initializeAnswersWithTheCapabilitiesAndTheContributedCommands() {
			var capabilities = init.getCapabilities();
			// List equality, so the order of the contributed commands matters as well as the set.
			assertEquals(List.of("cobol.bytes.to.string", "cobol.string.to.bytes", "cobol.get.char.byte.mappings",
					"cobol.cursor.position", "cobol.sosi.positions", "cobol.get.overflow.lines", "cobol.detect.embedded",
					"cobol.expand.source", "cobol.ast.serialize", "v2.cobol.ast.serialize", "cobol.data.item.info",
					"cobol.get.iopoints", "cobol.symbol.table", "cobol.variable.information",
					"cobol.program.control.flow", "cobol.data.flow", "cobol.revalidate", "userbuild.metadata",
					"cobol.renumbering", "cobol.unnumbering"), capabilities.getExecuteCommandProvider().getCommands());
			assertTrue(capabilities.getFoldingRangeProvider().getLeft());
			assertTrue(capabilities.getCompletionProvider().getResolveProvider());
		}

		@Test
		void initializeImportsTheFormatSettingsIntoThePreferences() throws Exception {
			// The preferences file lives under the server process's own directory, not under ws.
			Path prefs = process.dir().resolve(
					"workspace/.metadata/.plugins/org.eclipse.core.runtime/.settings/com.ibm.systemz.cobol.editor.jface.prefs");
			String text = Files.readString(prefs);
			String key = "com.ibm.systemz.cobol.editor.jface.";
			assertTrue(text.contains(key + "capitalization.reservedword=2\n"), text);
			assertTrue(text.contains(key + "capitalization.comment=0\n"), text);
			assertTrue(text.contains(key + "line.wrapping.max.length=71\n"), text);
			assertTrue(text.contains(key + "format.copy.comment=1\n"), text);
		}

		@Test
		void didOpenAsksTheCodePageSendsSosiAndIncludesAndFetchesTheCopyMembers() {
			assertTrue(client.codePageRequests.contains(prog));
			// SO before and SI after the two DBCS characters, in character offsets of the text
			int so = String.join("\n", PROG).indexOf('\u65e5');
			assertTrue(client.sosi.contains(json("{uri:'" + prog + "', positions:[" + so + "," + (so + 2) + "]}")),
					client.sosi.toString());
			assertTrue(client.includeCounts.contains(json("{uri:'" + prog + "', count:2}")), client.includeCounts.toString());
			assertTrue(client.documentRequests.contains(json("{parentUri:'" + prog + "', name:'ABC', library:'MYLIB'}")));
			// A COPY without OF is requested with an empty library, and the quoted 'DEF' is
			// requested as plain DEF.
			assertTrue(client.documentRequests.contains(json("{parentUri:'" + prog + "', name:'DEF', library:''}")));
			// get(0) is the first publication recorded for prog, which is expected to hold no
			// diagnostics.
			assertEquals(List.of(), client.diagnostics.get(prog).get(0));
		}

		@Test
		void didChangeAppliesTheIncrementalEdits() {
			String uri = uri("CHG.cbl");
			open(uri, "       PROCEDURE DIVISION.", "       MAIN-PARA.", "           STOP RUN.");
			int before = client.published(uri);
			TextDocumentContentChangeEvent rename = new TextDocumentContentChangeEvent(range(1, 7, 1, 11), "INIT");
			// 4 equals 11 minus 7, the length of the replaced text.
			rename.setRangeLength(4);
			TextDocumentContentChangeEvent insert = new TextDocumentContentChangeEvent(range(2, 0, 2, 0),
					"       NEXT-PARA.\n");
			insert.setRangeLength(0);
			server.getTextDocumentService().didChange(new DidChangeTextDocumentParams(
					new VersionedTextDocumentIdentifier(uri, 2), List.of(rename, insert)));
			process.await(() -> client.published(uri) > before);
			assertEquals(List.of("INIT-PARA", "NEXT-PARA"),
					symbols(uri).get(0).getChildren().stream().map(DocumentSymbol::getName).toList());
		}

		@Test
		void didChangeWithoutRangeLengthTakesTheLengthFromTheRange() {
			String uri = uri("CHGR.cbl");
			open(uri, "       PROCEDURE DIVISION.", "       MAIN-PARA.", "           STOP RUN.");
			int before = client.published(uri);
			// The same rename without setRangeLength; the server has to compute the length of 4
			// from the range.
			server.getTextDocumentService().didChange(new DidChangeTextDocumentParams(
					new VersionedTextDocumentIdentifier(uri, 2),
					List.of(new TextDocumentContentChangeEvent(range(1, 7, 1, 11), "INIT"))));
			process.await(() -> client.published(uri) > before);
			assertEquals(List.of("INIT-PARA"),
					symbols(uri).get(0).getChildren().stream().map(DocumentSymbol::getName).toList());
		}

		@Test
		void didOpenValidatesACopyStatementStillWithoutItsLibraryName() {
			// open waits for the diagnostics of the validation
			open(uri("TYPING.cbl"), "       PROCEDURE DIVISION.", "           COPY ABC OF");
		}

		@Test
		void didCloseClearsTheDiagnostics() {
			String uri = uri("CLS.cbl");
			open(uri, "       DATA DIVISION.");
			// Clearing the recorded diagnostics means the await and get(0) below concern only the
			// publication caused by didClose.
			client.diagnostics.get(uri).clear();
			server.getTextDocumentService().didClose(new DidCloseTextDocumentParams(doc(uri)));
			process.await(() -> client.published(uri) == 1);
			assertEquals(List.of(), client.diagnostics.get(uri).get(0));
		}

		@Test
		void didSaveDoesNotRevalidate() throws Exception {
			int before = client.published(prog);
			server.getTextDocumentService().didSave(new DidSaveTextDocumentParams(doc(prog), String.join("\n", PROG)));
			// The telemetry record shows the server handled didSave. The extra sleep gives any
			// unexpected publication time to arrive before the count is compared.
			process.await(() -> client.telemetryNamed("document/didSave"));
			Thread.sleep(300);
			assertEquals(before, client.published(prog));
		}

		@Test
		void documentSymbolGivesTheOutline() {
			List<DocumentSymbol> divisions = symbols(prog);
			assertEquals(List.of("IDENTIFICATION DIVISION", "DATA DIVISION", "PROCEDURE DIVISION"),
					divisions.stream().map(DocumentSymbol::getName).toList());
			DocumentSymbol data = divisions.get(1);
			assertEquals(SymbolKind.Constructor, data.getKind());
			assertEquals(range(4, 0, 13, 73), data.getRange());
			DocumentSymbol storage = data.getChildren().get(0);
			assertEquals(SymbolKind.Event, storage.getKind());
			assertEquals(List.of("WS-REC", "WS-C", "WS-K"), storage.getChildren().stream().map(DocumentSymbol::getName).toList());
			DocumentSymbol rec = storage.getChildren().get(0);
			// a level-01 group is a String, its items are Variables; the 88 sits under WS-B
			assertEquals(SymbolKind.String, rec.getKind());
			assertEquals(range(6, 0, 9, 73), rec.getRange());
			// get(1) is WS-B, and its first child is the level-88 item.
			assertEquals("WS-B-ZERO", rec.getChildren().get(1).getChildren().get(0).getName());
			assertEquals(SymbolKind.Function, divisions.get(2).getChildren().get(0).getKind());
		}

		@Test
		void foldingRangeFoldsCommentsOutlineAndDataLevels() {
			List<FoldingRange> folds = get(server.getTextDocumentService().foldingRange(new FoldingRangeRequestParams(doc(prog))));
			List<String> lines = folds.stream().map(f -> f.getStartLine() + "-" + f.getEndLine()).toList();
			// the comment block, the divisions and section of the outline, the 01 and 05 groups
			for (String fold : List.of("2-3", "0-1", "4-13", "14-18", "5-13", "6-9", "8-9")) {
				assertTrue(lines.contains(fold), fold + " in " + lines);
			}
		}

		@Test
		void foldingRangeFoldsPagesAndDataGroupsOnTheirOwnLines() {
			String uri = uri("FOLD.cbl");
			open(uri, "      /  PAGE ONE", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. FOLD.",
					"      /  PAGE TWO", "       DATA DIVISION.", "       WORKING-STORAGE SECTION.", "       01 A.",
					"          05 B PIC X.", "          05 C PIC X.", "       77 D PIC X.", "       01 E.",
					"          05 F PIC X.", "             88 F-ON VALUE 'Y'.");
			List<FoldingRange> folds = get(server.getTextDocumentService().foldingRange(new FoldingRangeRequestParams(doc(uri))));
			assertEquals(List.of("0-2", "3-12", "1-2", "4-12", "5-12", "6-8", "10-12", "11-12"),
					folds.stream().map(f -> f.getStartLine() + "-" + f.getEndLine()).toList());
		}

		@Test
		void parserBackedRequestsAndCommandsAnswerWithoutAnError() {
			TextDocumentService documents = server.getTextDocumentService();
			Position at = new Position(17, 21);
			Diagnostic diagnostic = new Diagnostic(range(17, 0, 17, 30), "Unreachable code");
			List<CompletableFuture<?>> answers = List.of(documents.completion(new CompletionParams(doc(prog), at)),
					documents.resolveCompletionItem(new CompletionItem("DISPLAY")),
					documents.hover(new HoverParams(doc(prog), at)),
					documents.definition(new DefinitionParams(doc(prog), at)),
					documents.references(new ReferenceParams(doc(prog), at, new ReferenceContext(true))),
					documents.documentHighlight(new DocumentHighlightParams(doc(prog), at)),
					documents.rename(new RenameParams(doc(prog), at, "WS-X")),
					documents.documentLink(new DocumentLinkParams(doc(prog))),
					documents.codeLens(new CodeLensParams(doc(prog))),
					documents.semanticTokensFull(new SemanticTokensParams(doc(prog))),
					documents.codeAction(new CodeActionParams(doc(prog), range(17, 1, 17, 2),
							new CodeActionContext(List.of(diagnostic)))));
			// Waiting on each answer is the whole check; no result is inspected.
			answers.forEach(Lsp::get);
			for (String id : List.of("cobol.expand.source", "cobol.ast.serialize", "v2.cobol.ast.serialize",
					"cobol.data.item.info", "cobol.get.iopoints")) {
				command(id, prog);
			}
		}

		@Test
		void formattingAndRangeFormattingTrimTheTrailingBlankLines() {
			List<? extends TextEdit> trim = List.of(new TextEdit(range(18, 20, 20, 0), ""));
			FormattingOptions options = new FormattingOptions(4, true);
			assertEquals(trim, get(server.getTextDocumentService().formatting(new DocumentFormattingParams(doc(prog), options))));
			// range formatting leaves blank lines outside its range alone
			assertEquals(List.of(), get(server.getTextDocumentService().rangeFormatting(
					new DocumentRangeFormattingParams(doc(prog), options, range(15, 0, 17, 0)))));
			assertEquals(trim, get(server.getTextDocumentService().rangeFormatting(
					new DocumentRangeFormattingParams(doc(prog), options, range(15, 0, 20, 0)))));
		}

		@Test
		void didChangeConfigurationZappClearsTheCopyMemberCache() {
			long before = client.requests("ABC");
			// The first revalidate must be served from the member cache, so the ABC count stays
			// the same.
			command("cobol.revalidate", prog);
			assertEquals(before, client.requests("ABC"));
			server.getWorkspaceService().didChangeConfiguration(new DidChangeConfigurationParams("didChangeZapp"));
			command("cobol.revalidate", prog);
			process.await(() -> client.requests("ABC") > before);
		}

		@Test
		void didChangeWatchedFilesDropsADeletedMember() {
			long before = client.requests("DEF");
			// Reporting DEF.cpy as deleted should make the next revalidate fetch DEF from the
			// client again.
			server.getWorkspaceService().didChangeWatchedFiles(new DidChangeWatchedFilesParams(
					List.of(new FileEvent(uri("DEF.cpy"), FileChangeType.Deleted))));
			command("cobol.revalidate", prog);
			process.await(() -> client.requests("DEF") > before);
		}

		@Test
		void preprocessorInformationFetchesTheOutputThenRevalidates() {
			String uri = uri("PRE.cbl");
			open(uri, PROG);
			int before = client.published(uri);
			JsonObject params = json("{parentUri:'" + uri + "', outputFilepath:'HLQ.LISTING(PROG)', extension:'lst'}");
			// Sent through the launcher's remote endpoint because no server interface method
			// declares this notification.
			process.launcher().getRemoteEndpoint().notify("preprocessor/information", params);
			process.await(() -> client.published(uri) > before);
			assertTrue(client.documentRequests.contains(
					json("{parentUri:'" + uri + "', name:'PROG', library:'${PREPROCESSOR_OUTPUT}', extensions:['.lst']}")));
		}

		// ---- workspace/executeCommand ----

		@Test
		void conversionCommandsUseTheCodePage() {
			assertEquals("AB", commandJson("cobol.bytes.to.string", List.of(193, 194), "IBM-1047").getAsString());
			assertEquals("[193,194]", commandJson("cobol.string.to.bytes", "AB", "IBM-1047").toString());
			// SO belongs to the first DBCS character, SI to the position after the last
			assertEquals(json("{byteToChar:[0,0,0,1,1,2],charToBytes:[[0,1,2],[3,4]]}"),
					commandJson("cobol.get.char.byte.mappings", "\u65e5\u672c", List.of(14, 69, 98, 69, 98, 15), "IBM-930"));
		}

		@Test
		void cursorPositionCountsTheBytesBeforeTheCursor() {
			// column 34 is the 2nd DBCS character: 33 bytes, SO and 2 bytes before it, its own 2 bytes
			assertEquals(37, commandJson("cobol.cursor.position", 12, 34, prog, "IBM-930").getAsJsonObject()
					.get("sourceLength").getAsInt());
		}

		@Test
		void sosiPositionsAreThoseOfTheDocument() {
			int so = String.join("\n", PROG).indexOf('\u65e5');
			assertEquals(List.of(so, so + 2), commandJson("cobol.sosi.positions", prog).getAsJsonArray().asList().stream()
					.map(JsonElement::getAsInt).toList());
		}

		@Test
		void overflowLinesAreThoseLongerThanTheLimitInTheCodePage() {
			// Only the overflow line numbers are compared; truncationRanges in the expected JSON
			// is ignored.
			assertEquals(json("{overflowLineNumbers:[12], truncationRanges:[]}").get("overflowLineNumbers"),
					commandJson("cobol.get.overflow.lines", 72, prog).getAsJsonObject().get("overflowLineNumbers"));
		}

		@Test
		void detectEmbeddedFindsCics() {
			JsonObject result = commandJson("cobol.detect.embedded", prog).getAsJsonObject();
			assertTrue(result.get("isCICS").getAsBoolean());
			assertFalse(result.get("isSQL").getAsBoolean());
		}

		@Test
		void analysisCommandsAnswerWithTheFeature() {
			// The features are enabled, but with no tree built the answers are empty lists or
			// "Could not find AST node" messages.
			assertEquals(json("{result:[]}"), commandJson("cobol.symbol.table", prog));
			JsonObject selection = new Gson().toJsonTree(range(17, 19, 17, 23)).getAsJsonObject();
			assertEquals("[]", commandJson("cobol.variable.information", prog, selection).toString());
			assertEquals(json("{result:'Could not find AST node for the program.'}"),
					commandJson("cobol.program.control.flow", prog, false, false));
			String flow = commandJson("cobol.data.flow", prog, selection).getAsJsonObject().get("result").getAsString();
			assertTrue(flow.startsWith("Could not find AST node at offset: "), flow);
		}

		@Test
		void revalidateValidatesTheOpenDocumentAgain() {
			int before = client.published(prog);
			// cobol.revalidate answers true before the new publication arrives, hence the await
			// after it.
			assertEquals(true, command("cobol.revalidate", prog));
			process.await(() -> client.published(prog) > before);
		}

		@Test
		void userBuildMetadataListsTheCopyMembers() {
			JsonObject metadata = commandJson("userbuild.metadata", prog).getAsJsonObject();
			assertEquals("PROG.cbl", metadata.get("fileName").getAsString());
			assertTrue(metadata.get("isCICS").getAsBoolean());
			// The dependencies are only searched as text for the quoted member name ABC.
			assertTrue(metadata.get("dependencies").toString().contains("\"ABC\""), metadata.toString());
		}

		@Test
		void renumberingWritesNumbersOnlyIntoEmptyOrNumberedAreas() {
			String uri = uri("NUM.cbl");
			open(uri, "000010 IDENTIFICATION DIVISION.", "ABCDEF PROGRAM-ID. NUM.", "", "       DATA DIVISION.");
			assertEquals("000100 IDENTIFICATION DIVISION.\nABCDEF PROGRAM-ID. NUM.\n000300\n000400 DATA DIVISION.",
					commandJson("cobol.renumbering", uri, true, false).getAsJsonObject().get("newDocument").getAsString());
			String both = commandJson("cobol.renumbering", uri, true, true).getAsJsonObject().get("newDocument").getAsString();
			// With the second flag set, columns 73 to 80 are also filled: the line is padded to 72
			// characters, then 00000400 follows.
			assertEquals(String.format("%-72s00000400", "000400 DATA DIVISION."), both.split("\n")[3]);
		}

		@Test
		void unnumberingBlanksOnlyNumberedAreas() {
			String uri = uri("UNNUM.cbl");
			open(uri, "000100 IDENTIFICATION DIVISION.", "ABCDEF PROGRAM-ID. UNNUM.",
					String.format("%-72s00000300", "       DATA DIVISION."));
			JsonObject result = commandJson("cobol.unnumbering", uri, true, true).getAsJsonObject();
			// 000100 becomes spaces and ABCDEF stays. The sequence area in columns 73 to 80
			// becomes spaces, leaving that line padded to 80 characters.
			assertEquals(String.join("\n", "       IDENTIFICATION DIVISION.", "ABCDEF PROGRAM-ID. UNNUM.",
					String.format("%-80s", "       DATA DIVISION.")), result.get("newDocument").getAsString());
			assertEquals(uri, result.get("uri").getAsString());
		}
	}

	// ---- a client without the commercial features ----

	@Nested
	@TestInstance(TestInstance.Lifecycle.PER_CLASS)
	class WithoutFeatures extends Group {

		@Override
		JsonObject options() {
			// No feature list and no format settings are sent.
			return json("{}");
		}

		@Test
		void featureCommandsSayTheFeatureIsNotEnabled() {
			String uri = uri("NOFEAT.cbl");
			open(uri, PROG);
			JsonObject selection = new Gson().toJsonTree(range(17, 19, 17, 23)).getAsJsonObject();
			assertEquals(json("{result:'DataElementsTable feature is not enabled.'}"), commandJson("cobol.symbol.table", uri));
			assertEquals(json("{result:'DataElementsTable feature is not enabled.'}"),
					commandJson("cobol.variable.information", uri, selection));
			assertEquals(json("{result:'ControlFlowGraph feature is not enabled.'}"),
					commandJson("cobol.program.control.flow", uri, false, false));
			assertEquals(json("{result:'DataFlowGraph feature is not enabled.'}"), commandJson("cobol.data.flow", uri, selection));
		}

		@Test
		void preprocessorInformationIsIgnored() throws Exception {
			String uri = uri("NOPRE.cbl");
			open(uri, "       PROCEDURE DIVISION.");
			process.launcher().getRemoteEndpoint().notify("preprocessor/information",
					json("{parentUri:'" + uri + "', outputFilepath:'HLQ.LISTING(NOPRE)', extension:'lst'}"));
			// A check that something does not happen needs a fixed wait before counting the
			// requests for NOPRE.
			Thread.sleep(500);
			assertEquals(0, client.requests("NOPRE"));
		}

		@Test
		void initializeAcceptsExperimentalCapabilitiesWithoutDocumentRequest() throws Exception {
			// A separate process, so that initialize variants and shutdown leave the group's
			// shared server untouched. try-with-resources closes it either way.
			try (ServerProcess<LanguageServer> own = ServerProcess.start(APP, LanguageServer.class, new Client())) {
				InitializeParams params = initializeParams(json("{}"));
				// The experimental capabilities carry only an unrelated key, and initialize must
				// still answer with capabilities.
				params.getCapabilities().setExperimental(json("{otherFeature:true}"));
				assertNotNull(get(own.server().initialize(params)).getCapabilities());
			}
		}

		@Test
		void shutdownAndExitEndTheProcess() throws Exception {
			try (ServerProcess<LanguageServer> own = ServerProcess.start(APP, LanguageServer.class, new Client())) {
				assertNotNull(get(own.server().initialize(initializeParams(json("{}")))));
				assertNotNull(get(own.server().shutdown()));
				// shutdown alone must not end the process. Only exit does, which is then expected
				// to finish within the timeout with exit code 0.
				assertTrue(own.process().isAlive());
				own.server().exit();
				assertTrue(own.process().waitFor(Lsp.TIMEOUT_SECONDS, TimeUnit.SECONDS));
				assertEquals(0, own.process().exitValue());
			}
		}
	}
}
