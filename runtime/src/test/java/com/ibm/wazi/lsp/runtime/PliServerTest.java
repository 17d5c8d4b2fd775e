/*
 * Starts the PL/I server application once as a separate process, initializes it with the three
 * commercial features, and opens PROG, whose include statements the server fetches through the
 * Client. The tests then drive document sync, parser requests, include caching, preprocessor
 * output and workspace commands against that one process, while the Client records everything the
 * server sends back. Because the process and client are shared, the recorded lists grow across
 * tests, so several tests open a document of their own to keep their counts apart. Tests that need
 * a different initialization, or that must end the process, start and close a second ServerProcess
 * of their own. Answers are waited for with Lsp.get, and notifications with server.await polling a
 * condition on the client's records.
 */
package com.ibm.wazi.lsp.runtime;

import static com.ibm.wazi.lsp.runtime.Lsp.get;
import static com.ibm.wazi.lsp.runtime.Lsp.json;
import static com.ibm.wazi.lsp.runtime.Lsp.range;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.eclipse.lsp4j.ClientCapabilities;
import org.eclipse.lsp4j.CodeActionContext;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.CodeLens;
import org.eclipse.lsp4j.CodeLensParams;
import org.eclipse.lsp4j.Command;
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
import org.eclipse.lsp4j.DocumentHighlightParams;
import org.eclipse.lsp4j.DocumentLinkParams;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.ExecuteCommandCapabilities;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.FileChangeType;
import org.eclipse.lsp4j.FileEvent;
import org.eclipse.lsp4j.FoldingRangeRequestParams;
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializeResult;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ReferenceContext;
import org.eclipse.lsp4j.ReferenceParams;
import org.eclipse.lsp4j.RenameParams;
import org.eclipse.lsp4j.SemanticTokensParams;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.TextDocumentSyncKind;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.eclipse.lsp4j.WorkspaceClientCapabilities;
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.lsp4j.services.LanguageServer;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The PL/I server's jobs, through the assembled Equinox runtime started as its users start it. The
 * PL/I parser is a stand-in (no tree, no messages), so the parser-based requests answer with the
 * project's own empty results; the tests check that each answers, and the rules the project code
 * applies on the way (include requests, code pages, preprocessor regions, commands).
 */
class PliServerTest {

	/**
	 * The application id that ServerProcess.start launches, both for the shared server and for
	 * every extra process a test starts.
	 */
	private static final String APP = "com.ibm.wazi.lsp.pli.core.application";
	/**
	 * Sent by initialize as enabledCommercialFeatures;
	 * commercialFeaturesStayOffUnlessTheClientListsThem initializes without them to check that the
	 * gated commands and the preprocessor are refused.
	 */
	private static final String[] FEATURES = { "DataElementsTable", "ControlFlowGraph", "Preprocessor" };
	private static final String PROG = "file:///ws/PROG.pli";
	private static final String PROG_TEXT = String.join("\n",
			" /* %INCLUDE NOTME; */",
			" %INCLUDE SYSLIB(ABC);",
			" %INCLUDE SQLCA;",
			" %INCLUDE MYLIB(P1,P2);",
			" PROG: PROC OPTIONS(MAIN);",
			"   DCL S CHAR(10) INIT('\u65e5\u672c');",
			"   EXEC SQL SELECT A INTO :B FROM T;",
			" END PROG;", "");

	/**
	 * Set once by start and read by every test; tests never reassign these fields.
	 */
	private static Client client;
	private static ServerProcess<LanguageServer> server;
	private static InitializeResult init;

	/** The client side: answers the server's requests and records what the server sends. */
	public interface PliClient extends LanguageClient {
		/**
		 * lsp4j routes incoming JSON-RPC calls to these methods by the annotation's method name,
		 * so each string must match exactly what the server sends.
		 */
		@JsonRequest("document/codepage")
		CompletableFuture<JsonObject> codepage(JsonObject params);

		@JsonRequest("document/encoding")
		CompletableFuture<JsonObject> encoding(JsonObject params);

		@JsonRequest("document/request")
		CompletableFuture<JsonObject> request(JsonObject params);

		/**
		 * Notifications get no answer; the client only records them for the tests to read.
		 */
		@JsonNotification("sosi/positions")
		void sosi(JsonObject params);

		@JsonNotification("includes/count")
		void includeCount(JsonObject params);
	}

	/**
	 * lsp4j calls these methods on its own message thread while the test thread reads the records,
	 * which is why every record is a concurrent collection.
	 */
	static class Client extends RecordingClient implements PliClient {
		/**
		 * The uri of each code page and encoding request, in order of arrival.
		 */
		final List<String> codepageAsked = new CopyOnWriteArrayList<>();
		final List<String> encodingAsked = new CopyOnWriteArrayList<>();
		/**
		 * Every include request, including those for names the client cannot serve, so
		 * requestsNamed counts attempts, repeats after a cache clear among them.
		 */
		final List<JsonObject> requests = new CopyOnWriteArrayList<>();
		final List<JsonObject> sosi = new CopyOnWriteArrayList<>();
		final List<JsonObject> includeCounts = new CopyOnWriteArrayList<>();
		/** The text the client holds for a requested name, by name. */
		final Map<String, String> files = new ConcurrentHashMap<>();

		@Override
		public CompletableFuture<JsonObject> codepage(JsonObject params) {
			// The fixed code page answered here is the one the shift-out and shift-in positions
			// and byte counts in these tests depend on.
			codepageAsked.add(params.get("uri").getAsString());
			return CompletableFuture.completedFuture(json("{encoding:'IBM-930'}"));
		}

		@Override
		public CompletableFuture<JsonObject> encoding(JsonObject params) {
			// Include requests are expected to carry this encoding back, as
			// didOpenAsksCodePageAndEncodingPrefetchesIncludesAndSendsSosiAndCount checks.
			encodingAsked.add(params.get("uri").getAsString());
			return CompletableFuture.completedFuture(json("{encoding:'IBM-037'}"));
		}

		@Override
		public CompletableFuture<JsonObject> request(JsonObject params) {
			requests.add(params);
			String name = params.get("name").getAsString();
			JsonObject r = new JsonObject();
			String text = files.get(name);
			// For a name missing from files, the answer is an empty object with no textDocument
			// member.
			if (text != null) {
				JsonObject doc = new JsonObject();
				doc.addProperty("uri", "file:///lib/" + name + ".inc");
				doc.addProperty("languageId", "pli");
				doc.addProperty("version", 1);
				doc.addProperty("text", text);
				r.add("textDocument", doc);
			}
			return CompletableFuture.completedFuture(r);
		}

		@Override
		public void sosi(JsonObject params) {
			sosi.add(params);
		}

		@Override
		public void includeCount(JsonObject params) {
			includeCounts.add(params);
		}

		/**
		 * Keeps arrival order, so get(0) is the first request made for that name.
		 */
		List<JsonObject> requestsNamed(String name) {
			return requests.stream().filter(r -> r.get("name").getAsString().equals(name)).toList();
		}
	}

	@BeforeAll
	static void start() throws Exception {
		// Files must be in place before open, because the server asks for includes while handling
		// didOpen.
		client = new Client();
		client.files.put("ABC", " DCL ABC FIXED;\n");
		client.files.put("P1", " DCL P1 FIXED;\n");
		client.files.put("P2", " DCL P2 FIXED;\n");
		server = ServerProcess.start(APP, LanguageServer.class, client);
		init = initialize(server, FEATURES);
		open(PROG, PROG_TEXT);
		// Waits for the first diagnostics and for at least three requests, one each for ABC, P1
		// and P2, so tests that read them do not race the prefetch.
		server.await(() -> client.diagnostics.containsKey(PROG) && client.requests.size() >= 3);
	}

	@AfterAll
	static void stop() throws Exception {
		// Null when start failed before the process was created.
		if (server != null) {
			server.close();
		}
	}

	/**
	 * Builds initializationOptions from strict JSON plus the features array; called with no
	 * features, the array is empty and the commercial features stay off.
	 */
	static InitializeResult initialize(ServerProcess<LanguageServer> s, String... features) throws Exception {
		JsonObject options = JsonParser.parseString("{\"includeFileExtensions\":[\".inc\"],"
				+ "\"cicsSupportedResources\":[\"FILE\"]}").getAsJsonObject();
		options.add("enabledCommercialFeatures", new Gson().toJsonTree(features));
		InitializeParams params = new InitializeParams();
		params.setCapabilities(new ClientCapabilities());
		params.setInitializationOptions(options);
		InitializeResult result = get(s.server().initialize(params));
		// initialized is sent only after the initialize answer has arrived, as the protocol
		// orders, and before any document is opened.
		s.server().initialized(new org.eclipse.lsp4j.InitializedParams());
		return result;
	}

	static TextDocumentService documents() {
		return server.server().getTextDocumentService();
	}

	static void open(String uri, String text) {
		documents().didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(uri, "pli", 1, text)));
	}

	static void change(String uri, int version, Range range, int length, String text) {
		TextDocumentContentChangeEvent event = new TextDocumentContentChangeEvent(range, text);
		// The range length is always set here; didChangeWithoutRangeLengthReplacesTheRange builds
		// its own event to leave it unset.
		event.setRangeLength(length);
		documents().didChange(
				new DidChangeTextDocumentParams(new VersionedTextDocumentIdentifier(uri, version), List.of(event)));
	}

	/**
	 * Arguments go into a mutable list, and the result is turned into a Gson tree so tests read
	 * maps, strings and objects the same way; a string result, for example, becomes a JSON
	 * primitive.
	 */
	static JsonElement command(String id, Object... args) throws Exception {
		Object result = get(server.server().getWorkspaceService()
				.executeCommand(new ExecuteCommandParams(id, new ArrayList<>(Arrays.asList(args)))));
		return new Gson().toJsonTree(result);
	}

	/** The integers of a JSON array, the result itself or its member. */
	static List<Integer> ints(JsonElement result, String member) {
		// A null member means the result itself is the array, as the sosi positions command
		// answers.
		JsonArray array = member == null ? result.getAsJsonArray() : result.getAsJsonObject().getAsJsonArray(member);
		List<Integer> values = new ArrayList<>();
		array.forEach(e -> values.add(e.getAsInt()));
		return values;
	}

	/** The last diagnostics published for the uri once no more come for a while. */
	static List<Diagnostic> settled(String uri) throws InterruptedException {
		// Polls until the publication count stays the same across a 400 ms sleep; for example, 3
		// before the sleep and 4 after loops again, while 4 and 4 returns.
		int count;
		do {
			count = client.published(uri);
			Thread.sleep(400);
		} while (client.published(uri) != count);
		return client.lastDiagnostics(uri);
	}

	static TextDocumentIdentifier prog() {
		return new TextDocumentIdentifier(PROG);
	}

	// ---- lifecycle

	@Test
	void initializeAdvertisesTheCommandsAndCapabilities() {
		List<String> commands = init.getCapabilities().getExecuteCommandProvider().getCommands();
		// Thirteen commands and containsAll on thirteen names together require the advertised list
		// to be exactly this set.
		assertEquals(13, commands.size(), commands::toString);
		assertTrue(commands.containsAll(List.of("pl1.bytes.to.string", "pl1.string.to.bytes",
				"pl1.get.char.byte.mappings", "pl1.get.overflow.lines", "pl1.sosi.positions", "pl1.cursor.position",
				"pl1.detect.embedded", "pl1.expand.source", "pli.expand.macros", "pl1.symbol.table",
				"pl1.program.control.flow", "pl1.revalidate", "userbuild.metadata")));
		// The sync capability is the options form of the Either, with its change kind set to
		// incremental.
		assertEquals(TextDocumentSyncKind.Incremental, init.getCapabilities().getTextDocumentSync().getRight().getChange());
		assertTrue(init.getCapabilities().getCodeLensProvider().getResolveProvider());
	}

	@Test
	void initializeWithAnExecuteCommandCapabilityWithoutDynamicRegistration() throws Exception {
		try (ServerProcess<LanguageServer> other = ServerProcess.start(APP, LanguageServer.class, new Client())) {
			WorkspaceClientCapabilities workspace = new WorkspaceClientCapabilities();
			// An executeCommand capability with no dynamicRegistration set; the server is still
			// expected to list all thirteen commands in its result.
			workspace.setExecuteCommand(new ExecuteCommandCapabilities());
			InitializeParams params = new InitializeParams();
			params.setCapabilities(new ClientCapabilities(workspace, null, null));
			params.setInitializationOptions(json("{includeFileExtensions:['.inc']}"));
			InitializeResult result = get(other.server().initialize(params));
			assertEquals(13, result.getCapabilities().getExecuteCommandProvider().getCommands().size());
		}
	}

	@Test
	void shutdownAndExitEndTheProcess() throws Exception {
		// No try-with-resources here, because close runs only after exit has ended the process and
		// its exit code has been checked.
		ServerProcess<LanguageServer> other = ServerProcess.start(APP, LanguageServer.class, new Client());
		initialize(other);
		assertNotNull(get(other.server().shutdown()));
		other.server().exit();
		assertTrue(other.process().waitFor(Lsp.TIMEOUT_SECONDS, TimeUnit.SECONDS));
		assertEquals(0, other.process().exitValue());
		other.close();
	}

	// ---- document synchronization

	@Test
	void didOpenAsksCodePageAndEncodingPrefetchesIncludesAndSendsSosiAndCount() {
		// All of this happened during the didOpen in start, so the test only reads what the client
		// recorded.
		assertTrue(client.codepageAsked.contains(PROG));
		assertTrue(client.encodingAsked.contains(PROG));
		// SYSLIB(ABC) and MYLIB(P1,P2) are requested with the document's encoding; the include in
		// the comment and the default SQLCA are not
		assertEquals("SYSLIB", client.requestsNamed("ABC").get(0).get("library").getAsString());
		// Each prefetched include names PROG as its parent and carries the encoding the client
		// answered.
		for (String name : List.of("ABC", "P1", "P2")) {
			JsonObject request = client.requestsNamed(name).get(0);
			assertEquals(PROG, request.get("parentUri").getAsString());
			assertEquals("IBM-037", request.get("encoding").getAsString(), request::toString);
		}
		assertEquals("MYLIB", client.requestsNamed("P2").get(0).get("library").getAsString());
		assertTrue(client.requestsNamed("NOTME").isEmpty());
		assertTrue(client.requestsNamed("SQLCA").isEmpty());
		// The first include count the server sent is expected to be 4.
		assertEquals(4, client.includeCounts.get(0).get("count").getAsInt());
		assertTrue(client.telemetryNamed("includes/count"));
		// the DBCS literal in code page IBM-930 gives a shift-out and a shift-in
		JsonObject sosi = client.sosi.get(0);
		assertEquals(PROG, sosi.get("uri").getAsString());
		assertEquals(2, sosi.get("positions").getAsJsonArray().size());
		// The first publication for PROG is an empty list.
		assertEquals(List.of(), client.diagnostics.get(PROG).get(0));
	}

	@Test
	void didChangeAppliesIncrementalEdits() throws Exception {
		String uri = "file:///ws/CHANGE.pli";
		// Waits for the first publication so the edits below apply to a document the server
		// already holds.
		open(uri, " A = 1;\n B = 2;\n");
		server.await(() -> client.published(uri) > 0);
		change(uri, 2, range(1, 5, 1, 6), 1, "2 + 12345678901234567890123456789012345678901234567890123456789012345");
		assertEquals(List.of(1), ints(command("pl1.get.overflow.lines", 72, uri), "overflowLineNumbers"));
		change(uri, 3, range(1, 0, 1, 0), 0, " ");
		// after the insert, the 65 digits are at columns 10 to 74
		change(uri, 4, range(1, 10, 1, 75), 65, "");
		assertEquals(List.of(), ints(command("pl1.get.overflow.lines", 72, uri), "overflowLineNumbers"));
	}

	@Test
	void didChangeWithoutRangeLengthReplacesTheRange() throws Exception {
		String uri = "file:///ws/NOLENGTH.pli";
		open(uri, " A = 1;\n B = " + "1".repeat(70) + ";\n");
		server.await(() -> client.published(uri) > 0);
		assertEquals(List.of(1), ints(command("pl1.get.overflow.lines", 72, uri), "overflowLineNumbers"));
		// the 70 digits are replaced by one; the change has a range but no rangeLength
		TextDocumentContentChangeEvent event = new TextDocumentContentChangeEvent(range(1, 5, 1, 75), "2");
		documents().didChange(
				new DidChangeTextDocumentParams(new VersionedTextDocumentIdentifier(uri, 2), List.of(event)));
		// After replacing columns 5 to 75 with one digit, the line is " B = 2;", only 7
		// characters.
		assertEquals(List.of(), ints(command("pl1.get.overflow.lines", 72, uri), "overflowLineNumbers"));
	}

	@Test
	void didSaveSendsTelemetry() throws Exception {
		documents().didSave(new DidSaveTextDocumentParams(prog()));
		server.await(() -> client.telemetryNamed("document/didSave"));
	}

	@Test
	void didCloseClearsTheDiagnostics() throws Exception {
		String uri = "file:///ws/CLOSE.pli";
		open(uri, " A = 1;\n");
		server.await(() -> client.published(uri) > 0);
		int seen = client.published(uri);
		// The count taken before closing means only publications made after the close can satisfy
		// the wait.
		documents().didClose(new DidCloseTextDocumentParams(new TextDocumentIdentifier(uri)));
		// Closing is expected to publish an empty list for the uri.
		server.await(() -> client.publishedSince(uri, seen, List::isEmpty));
		assertTrue(client.telemetryNamed("document/didClose"));
	}

	// ---- requests answered through the parser stand-in

	@Test
	void parserBackedRequestsAnswerWithoutAnError() throws Exception {
		Position at = new Position(5, 8);
		Diagnostic diagnostic = new Diagnostic(range(5, 0, 5, 20), "message");
		diagnostic.setCode(100);
		List<CompletableFuture<?>> answers = List.of(documents().completion(new CompletionParams(prog(), at)),
				documents().resolveCompletionItem(new CompletionItem("PROG")),
				documents().hover(new HoverParams(prog(), at)),
				documents().foldingRange(new FoldingRangeRequestParams(prog())),
				documents().references(new ReferenceParams(prog(), at, new ReferenceContext(true))),
				documents().definition(new DefinitionParams(prog(), at)),
				documents().documentHighlight(new DocumentHighlightParams(prog(), at)),
				documents().documentLink(new DocumentLinkParams(prog())),
				documents().documentSymbol(new DocumentSymbolParams(prog())),
				documents().codeAction(new CodeActionParams(prog(), range(5, 2, 5, 4), new CodeActionContext(List.of(diagnostic)))),
				documents().rename(new RenameParams(prog(), at, "T")),
				documents().semanticTokensFull(new SemanticTokensParams(prog())));
		// Lsp.get turns any exceptional or late answer into a test failure; the results themselves
		// are not inspected.
		answers.forEach(Lsp::get);
		assertTrue(client.telemetryNamed("document/references"));
	}

	@Test
	void codeLensAndResolve() throws Exception {
		assertTrue(get(documents().codeLens(new CodeLensParams(prog()))).isEmpty());
		// Resolving a lens is expected to hand back the same command it was given.
		CodeLens lens = new CodeLens(range(6, 3, 6, 40), new Command("FILE T", "cics"), null);
		assertEquals(lens.getCommand(), get(documents().resolveCodeLens(lens)).getCommand());
	}

	@Test
	void didChangeConfigurationZappClearsTheIncludeCache() throws Exception {
		String uri = "file:///ws/ZAPP.pli";
		client.files.put("ZAPP1", " DCL Z FIXED;\n");
		// ZAPP1 is placed in files before open so the server's first request for it succeeds and
		// is cached.
		open(uri, " %INCLUDE ZAPP1;\n");
		server.await(() -> client.published(uri) > 0);
		assertEquals(1, client.requestsNamed("ZAPP1").size());
		// Revalidating reuses the cached include, so no second request is made.
		command("pl1.revalidate", uri);
		assertEquals(1, client.requestsNamed("ZAPP1").size(), "a cached include is not asked for again");
		// The didChangeZapp primitive as configuration is what clears the include cache.
		server.server().getWorkspaceService()
				.didChangeConfiguration(new DidChangeConfigurationParams(new com.google.gson.JsonPrimitive("didChangeZapp")));
		command("pl1.revalidate", uri);
		// The second request is awaited rather than asserted, since it reaches the client
		// asynchronously.
		server.await(() -> client.requestsNamed("ZAPP1").size() == 2);
	}

	@Test
	void didChangeWatchedFilesDropsADeletedInclude() throws Exception {
		String uri = "file:///ws/WATCH.pli";
		client.files.put("W1", " DCL W1 FIXED;\n");
		client.files.put("W2", " DCL W2 FIXED;\n");
		open(uri, " %INCLUDE W1, W2;\n");
		// the validation publishes once the pre-fetched includes are cached
		server.await(() -> client.published(uri) > 0);
		// One include statement names both members, and each is requested once.
		assertEquals(1, client.requestsNamed("W1").size());
		assertEquals(1, client.requestsNamed("W2").size());
		// The deleted uri is the one Client built for W1, so only W1 is dropped; W2 stays cached
		// and is not asked for again.
		server.server().getWorkspaceService().didChangeWatchedFiles(new DidChangeWatchedFilesParams(
				List.of(new FileEvent("file:///lib/W1.inc", FileChangeType.Deleted))));
		command("pl1.revalidate", uri);
		server.await(() -> client.requestsNamed("W1").size() == 2);
		assertEquals(1, client.requestsNamed("W2").size());
	}

	// ---- preprocessor

	@Test
	void setPreprocessorInformationFetchesTheOutputAndEditsMoveItsStatements() throws Exception {
		String uri = "file:///ws/PRE.pli";
		String text = " A = 1;\n EXEC SQL DELETE FROM T;\n B = 2;\n";
		// Under the name PRE, the client serves the text the server then receives as the
		// preprocessor output.
		client.files.put("PRE", " A = 1;\n CALL SQLEXEC(1);\n B = 2;\n");
		open(uri, text);
		server.await(() -> client.published(uri) > 0);
		int seen = client.published(uri);
		// preprocessor/information is not part of LanguageServer, so it is sent as a raw
		// notification through the launcher's remote endpoint.
		server.launcher().getRemoteEndpoint().notify("preprocessor/information",
				JsonParser.parseString("{\"parentUri\":\"" + uri + "\",\"outputFilepath\":\"/out/PRE.pp\","
						+ "\"extension\":\"pp\"}"));
		server.await(() -> client.published(uri) > seen);
		JsonObject request = client.requestsNamed("PRE").get(0);
		// The output is requested from the library literally named ${PREPROCESSOR_OUTPUT}, with
		// the pp extension sent back with a leading dot.
		assertEquals("${PREPROCESSOR_OUTPUT}", request.get("library").getAsString());
		assertEquals("[\".pp\"]", request.get("extensions").toString());

		// four lines inserted above move the statement to line 5: an edit of line 1, where the
		// statement was, changes no statement, an edit of line 5 does
		change(uri, 2, range(0, 0, 0, 0), 0, " C = 3;\n D = 4;\n E = 5;\n F = 6;\n");
		change(uri, 3, range(1, 1, 1, 2), 1, "G");
		assertEquals(List.of(), settled(uri));
		change(uri, 4, range(5, 10, 5, 16), 6, "UPDATE");
		List<Diagnostic> warned = settled(uri);
		assertEquals(1, warned.size());
		assertEquals(5, warned.get(0).getRange().getStart().getLine());
	}

	// ---- workspace/executeCommand

	@Test
	void bytesToStringAndStringToBytes() throws Exception {
		JsonArray bytes = JsonParser.parseString("[215,211,241]").getAsJsonArray();
		// Bytes become text through the code page given as the second argument, and the reverse
		// command returns the array as a string.
		assertEquals("PL1", command("pl1.bytes.to.string", bytes, "IBM-1047").getAsString());
		assertEquals("[215,211,241]", command("pl1.string.to.bytes", "PL1", "IBM-1047").getAsString());
	}

	@Test
	void getCharByteMappings() throws Exception {
		String text = "A\u65e5";
		// The byte array encodes the two characters of text in the same code page.
		JsonArray bytes = new Gson().toJsonTree(List.of(193, 14, 69, 98, 15)).getAsJsonArray();
		JsonObject mappings = JsonParser.parseString(command("pl1.get.char.byte.mappings", text, bytes, "IBM-930")
				.getAsString()).getAsJsonObject();
		// charToBytes holds one entry for each of the two characters.
		assertEquals(2, mappings.get("charToBytes").getAsJsonArray().size());
	}

	@Test
	void getOverflowLinesCountsBytesOfTheCodePage() throws Exception {
		// 35 DBCS characters are 72 bytes with the shift-out and shift-in: line 0 fits, line 1 does not
		String uri = "file:///ws/OVER.pli";
		open(uri, "\u65e5".repeat(35) + "\n" + "\u65e5".repeat(36) + "\n");
		server.await(() -> client.published(uri) > 0);
		assertEquals(List.of(1), ints(command("pl1.get.overflow.lines", 72, uri), "overflowLineNumbers"));
	}

	@Test
	void sosiPositions() throws Exception {
		// shift-out before the first DBCS character, shift-in before B
		assertEquals(List.of(1, 3), ints(command("pl1.sosi.positions", PROG, "A\u65e5\u672cB"), null));
	}

	@Test
	void cursorPosition() throws Exception {
		// the cursor after the DBCS literal of line 5 counts its bytes
		JsonObject result = command("pl1.cursor.position", 5, 30, PROG, "IBM-930").getAsJsonObject();
		// The cursor column is counted in bytes of the code page, so the shift bytes and the DBCS
		// literal's two-byte characters make the count larger than the character column.
		assertEquals(34, result.get("sourceLength").getAsInt(), result::toString);
	}

	@Test
	void detectEmbedded() throws Exception {
		JsonObject result = command("pl1.detect.embedded", PROG).getAsJsonObject();
		assertTrue(result.get("isSQL").getAsBoolean());
		assertFalse(result.get("isCICS").getAsBoolean());
	}

	@Test
	void expandSourceFallsBackToTheExpandedIncludes() throws Exception {
		JsonObject result = command("pl1.expand.source", PROG).getAsJsonObject();
		// The expanded source is expected to equal PROG_TEXT as opened, with exit code -1 and no
		// abnormal termination.
		assertEquals(PROG_TEXT, result.get("expandedSource").getAsString());
		assertEquals(-1, result.get("exitCode").getAsInt());
		assertFalse(result.get("abnormalTermination").getAsBoolean());
	}

	@Test
	void expandMacrosWithoutResultIsAnAbnormalTermination() throws Exception {
		JsonObject result = command("pli.expand.macros", PROG, "ASCII").getAsJsonObject();
		// With no macro expansion result, the answer reports abnormal termination and omits
		// expandedSource.
		assertTrue(result.get("abnormalTermination").getAsBoolean());
		assertFalse(result.has("expandedSource"));
	}

	@Test
	void symbolTable() throws Exception {
		// With one argument the answer is an empty result array; with none, an error text comes
		// back in the answer instead of an exceptional completion.
		assertEquals("{\"result\":[]}", command("pl1.symbol.table", PROG).toString());
		assertTrue(command("pl1.symbol.table").toString().contains("expected 1 argument but recieved 0"));
	}

	@Test
	void programControlFlow() throws Exception {
		// no graph without a parse tree
		assertEquals("null", command("pl1.program.control.flow", PROG).getAsString());
		// Two arguments are refused with a text answer naming the one-argument rule.
		assertTrue(command("pl1.program.control.flow", PROG, PROG).getAsString().contains("exactly 1 argument"));
	}

	@Test
	void revalidatePublishesAgain() throws Exception {
		int seen = client.published(PROG);
		// The count is compared right after the answer with no wait, so the publication is
		// expected to happen before revalidate answers.
		assertTrue(command("pl1.revalidate", PROG).getAsBoolean());
		assertTrue(client.published(PROG) > seen);
	}

	@Test
	void userBuildMetadata() throws Exception {
		JsonObject result = command("userbuild.metadata", PROG).getAsJsonObject();
		// fileName is the last path segment of the uri.
		assertEquals("PROG.pli", result.get("fileName").getAsString());
		assertTrue(result.get("isSQL").getAsBoolean());
		String uri = "file:///ws/DEPS.pli";
		// Two statements, the first naming a library for two members and the second mixing a plain
		// member with a library member.
		open(uri, " %INCLUDE MYLIB(PART1,PART2);\n %INCLUDE PART3, SYSLIB(PART4);\n");
		server.await(() -> client.published(uri) > 0);
		// Dependencies are the member names in order of appearance, without their libraries.
		assertEquals("[\"PART1\",\"PART2\",\"PART3\",\"PART4\"]",
				command("userbuild.metadata", uri).getAsJsonObject().get("dependencies").toString());
	}

	@Test
	void commercialFeaturesStayOffUnlessTheClientListsThem() throws Exception {
		// Its own client and process, initialized with no features, so the shared server's
		// recordings stay untouched.
		Client plain = new Client();
		plain.files.put("PLAIN", " A = 2;\n");
		try (ServerProcess<LanguageServer> other = ServerProcess.start(APP, LanguageServer.class, plain)) {
			initialize(other);
			String uri = "file:///ws/PLAIN.pli";
			other.server().getTextDocumentService()
					.didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(uri, "pli", 1, " A = 1;\n")));
			other.await(() -> plain.diagnostics.containsKey(uri));
			ExecuteCommandParams table = new ExecuteCommandParams("pl1.symbol.table", List.of(uri));
			// The gated command answers with a text result instead of failing the request.
			assertEquals("{\"result\":\"DataElementsTable feature is not enabled.\"}",
					new Gson().toJsonTree(get(other.server().getWorkspaceService().executeCommand(table))).toString());
			ExecuteCommandParams flow = new ExecuteCommandParams("pl1.program.control.flow", List.of(uri));
			assertTrue(new Gson().toJsonTree(get(other.server().getWorkspaceService().executeCommand(flow))).getAsString()
					.contains("ControlFlowGraph feature is not enabled."));
			// The notification lacks an extension and, with Preprocessor off, must not lead to a
			// request for PLAIN.
			other.launcher().getRemoteEndpoint().notify("preprocessor/information", JsonParser.parseString(
					"{\"parentUri\":\"" + uri + "\",\"outputFilepath\":\"/out/PLAIN.pp\"}"));
			// a request after the notification is answered after it was handled
			get(other.server().getWorkspaceService().executeCommand(table));
			// Because the notification gets no answer, the command above and this pause give the
			// server time to act on it before the check.
			Thread.sleep(500);
			assertTrue(plain.requestsNamed("PLAIN").isEmpty());
		}
	}
}
