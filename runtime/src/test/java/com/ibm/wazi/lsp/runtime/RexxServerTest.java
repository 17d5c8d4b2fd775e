/*
 * Starts the REXX server application once in its own process, initializes it with a raw initialize
 * request, and checks document sync, parse-based requests, include lookup, caching and commands
 * against it. The Client answers requestDocument from its members map and records every request,
 * diagnostic publication and telemetry event. Tests share the process and client, so each opens a
 * document under its own name to keep its counts apart. Several tests ask for symbols first, which
 * parses the document, and then poll the client's diagnostics with process.await. The lifecycle
 * test starts and ends a second process of its own.
 */
package com.ibm.wazi.lsp.runtime;

import static com.ibm.wazi.lsp.runtime.Lsp.get;
import static com.ibm.wazi.lsp.runtime.Lsp.tokens;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentParams;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentResponse;
import com.ibm.wazi.lsp.rexx.core.RexxLanguageClient;
import com.ibm.wazi.lsp.rexx.core.lsp.ExtendedREXXLanguageServer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.eclipse.lsp4j.ClientInfo;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.DidChangeConfigurationParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidChangeWatchedFilesParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.DocumentLink;
import org.eclipse.lsp4j.DocumentLinkParams;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.FileChangeType;
import org.eclipse.lsp4j.FileEvent;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializeResult;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ReferenceContext;
import org.eclipse.lsp4j.ReferenceParams;
import org.eclipse.lsp4j.SemanticTokensParams;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.TextDocumentSyncKind;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each job of the REXX server, through the running Equinox runtime. */
class RexxServerTest {

	private static final String APPLICATION = "com.ibm.wazi.lsp.rexx.core.application";

	/** Records what the server sends; serves %INCLUDE members from {@link #members}. */
	public static class Client extends RecordingClient implements RexxLanguageClient {
		/**
		 * Every requestDocument call, including those for members the client does not have.
		 */
		final List<RequestDocumentParams> requests = new CopyOnWriteArrayList<>();
		final Map<String, String> members = new ConcurrentHashMap<>();

		@Override
		public CompletableFuture<RequestDocumentResponse> requestDocument(RequestDocumentParams params) {
			requests.add(params);
			// An unknown name is answered with null.
			String text = members.get(params.getName());
			if (text == null) {
				return CompletableFuture.completedFuture(null);
			}
			String uri = "file:///" + params.getLibrary() + "/" + params.getName() + ".rexx";
			TextDocumentItem item = new TextDocumentItem(uri, "rexx", 1, text);
			// The response is built by Gson from JSON holding the item under textDocument, not
			// through a constructor.
			return CompletableFuture.completedFuture(new Gson().fromJson("{\"textDocument\":" + new Gson().toJson(item) + "}",
					RequestDocumentResponse.class));
		}

		long requestsFor(String name) {
			return requests.stream().filter(r -> r.getName().equals(name)).count();
		}

		/** The diagnostics published last for the document as line:message, null before the first. */
		List<String> lastDiagnosticMessages(String uri) {
			// Null before the first publication lets a wait tell nothing published apart from an
			// empty list; a message is read from the left side of its Either.
			return published(uri) == 0 ? null : lastDiagnostics(uri).stream()
					.map(d -> d.getRange().getStart().getLine() + ":" + d.getMessage().getLeft()).toList();
		}
	}

	private static Client client;
	private static ServerProcess<ExtendedREXXLanguageServer> process;
	private static InitializeResult initialized;

	static InitializeResult initialize(ServerProcess<ExtendedREXXLanguageServer> process) throws Exception {
		InitializeParams params = new InitializeParams();
		// Sends the test's own process id and a client name; the result comes from a raw request,
		// so it is cast.
		params.setProcessId((int) ProcessHandle.current().pid());
		params.setClientInfo(new ClientInfo("REXX server test"));
		return (InitializeResult) get(process.launcher().getRemoteEndpoint().request("initialize", params));
	}

	@BeforeAll
	static void start() throws Exception {
		client = new Client();
		// The server interface is the extended REXX one, so calls beyond LanguageServer are typed.
		process = ServerProcess.start(APPLICATION, ExtendedREXXLanguageServer.class, client);
		initialized = initialize(process);
	}

	@AfterAll
	static void stop() throws Exception {
		process.close();
	}

	private static TextDocumentService documents() {
		return process.server().getTextDocumentService();
	}

	private static String open(String name, String text) {
		String uri = "file:///work/" + name + ".rexx";
		documents().didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(uri, "rexx", 1, text)));
		return uri;
	}

	private static List<DocumentSymbol> symbols(String uri) {
		// Each entry is taken from the DocumentSymbol side of the Either, giving the nested form
		// the symbol tests read.
		return get(documents().documentSymbol(new DocumentSymbolParams(new TextDocumentIdentifier(uri)))).stream()
				.map(e -> e.getRight()).toList();
	}

	private static List<DocumentLink> links(String uri) {
		return get(documents().documentLink(new DocumentLinkParams(new TextDocumentIdentifier(uri))));
	}

	/** Asks for the symbols, which parses the document, and waits for its syntax errors. */
	private static void awaitSyntaxErrors(String uri) {
		symbols(uri);
		// Waits for a non-empty publication; the text is the wait's description if it times out.
		process.await(() -> client.lastDiagnosticMessages(uri) != null && !client.lastDiagnosticMessages(uri).isEmpty(),
				"syntax errors");
	}

	private static Object command(String id, Object... args) {
		// List.of rejects null elements, so callers must pass no null argument.
		return get(process.server().getWorkspaceService().executeCommand(new ExecuteCommandParams(id, List.of(args))));
	}

	@Test
	void initializeShutdownExit() throws Exception {
		assertEquals(TextDocumentSyncKind.Incremental, initialized.getCapabilities().getTextDocumentSync().getRight().getChange());
		assertTrue(initialized.getCapabilities().getHoverProvider().getLeft());
		assertTrue(initialized.getCapabilities().getSemanticTokensProvider().getLegend().getTokenTypes().contains("comment"));
		// Sorted and compared whole, so the server must advertise exactly these five commands.
		assertEquals(List.of("rexx.bytes.to.string", "rexx.get.char.byte.mappings", "rexx.get.overflow.lines", "rexx.revalidate",
				"rexx.string.to.bytes"), initialized.getCapabilities().getExecuteCommandProvider().getCommands().stream().sorted().toList());

		ServerProcess<ExtendedREXXLanguageServer> other = ServerProcess.start(APPLICATION, ExtendedREXXLanguageServer.class, new Client());
		// try-with-resources closes the second process even when an assertion fails.
		try (other) {
			initialize(other);
			get(other.server().shutdown());
			other.server().exit();
			// exit must end the process within the timeout with exit code 0.
			assertTrue(other.process().waitFor(Lsp.TIMEOUT_SECONDS, TimeUnit.SECONDS));
			assertEquals(0, other.process().exitValue());
		}
	}

	@Test
	void syntaxErrorsFollowOpenIncrementalChangeAndClose() throws Exception {
		String uri = open("sync", "say 'a'\nif then\nexit\n");
		awaitSyntaxErrors(uri);
		assertTrue(client.lastDiagnosticMessages(uri).get(0).startsWith("1:"), client.lastDiagnosticMessages(uri).toString());

		TextDocumentContentChangeEvent change = new TextDocumentContentChangeEvent(new Range(new Position(1, 3), new Position(1, 3)), "x = 1 ");
		documents().didChange(new DidChangeTextDocumentParams(new VersionedTextDocumentIdentifier(uri, 2), List.of(change)));
		// Symbols are asked for on each poll so the changed text is parsed again.
		process.await(() -> {
			symbols(uri);
			return client.lastDiagnosticMessages(uri).isEmpty();
		}, "no errors after the change");

		documents().didSave(new DidSaveTextDocumentParams(new TextDocumentIdentifier(uri)));
		// Counted after the save, so only publications after the close can match.
		int published = client.published(uri);
		documents().didClose(new DidCloseTextDocumentParams(new TextDocumentIdentifier(uri)));
		// Closing is expected to publish an empty list.
		process.await(() -> client.publishedSince(uri, published, List::isEmpty), "empty diagnostics on close");
	}

	@Test
	void documentSymbolsAreNestedRoutines() throws Exception {
		// first is a procedure holding the label inner inside a do block, and second is a plain
		// label at the top.
		String uri = open("symbols", "call first\nexit\nfirst: procedure\n  do 2\n  inner: nop\n  end\n  return\nsecond:\n  return\n");
		List<DocumentSymbol> symbols = symbols(uri);
		// Only the two routines are top-level symbols; inner appears as a child of first.
		assertEquals(List.of("first", "second"), symbols.stream().map(DocumentSymbol::getName).toList());
		assertEquals("inner", symbols.get(0).getChildren().get(0).getName());
	}

	@Test
	void semanticTokensMarkCommentsAndKeywords() throws Exception {
		String uri = open("tokens", "/* a comment */\nsay length('x')\n");
		List<Integer> data = get(documents().semanticTokensFull(new SemanticTokensParams(new TextDocumentIdentifier(uri)))).getData();
		List<String> types = initialized.getCapabilities().getSemanticTokensProvider().getLegend().getTokenTypes();
		// Decodes the relative token data into absolute line:character:length type strings with
		// the advertised legend.
		List<String> decoded = tokens(data, types);
		assertTrue(decoded.containsAll(List.of("0:0:15 comment", "1:0:3 keyword", "1:4:6 function")), decoded.toString());
	}

	@Test
	void referencesOfARoutineAndAVariable() throws Exception {
		String uri = open("refs", "call sub1 n\nx = sub1(n)\nexit\nsub1:\n  return n.1\nsay 'n'\n");
		ReferenceParams params = new ReferenceParams(new TextDocumentIdentifier(uri), new Position(3, 1), new ReferenceContext(true));
		assertEquals(3, get(documents().references(params)).size());
		params.setPosition(new Position(0, 10));
		List<? extends Location> variable = get(documents().references(params));
		assertEquals(List.of(0, 1), variable.stream().map(l -> l.getRange().getStart().getLine()).sorted().toList());
		params.setPosition(new Position(5, 5));
		assertEquals(List.of(), get(documents().references(params)));
	}

	@Test
	void hoverOnKeywordBuiltInFunctionAndInclude() throws Exception {
		// Placed before open so the include can be fetched for the hover.
		client.members.put("HOVERME", "say 'from the member'\n");
		String uri = open("hover", "/*%INCLUDE HOVERME*/\nsay length('abc')\n");
		// Parses the document first so the include is known when the hover asks.
		symbols(uri);
		Hover keyword = get(documents().hover(new HoverParams(new TextDocumentIdentifier(uri), new Position(1, 1))));
		assertTrue(keyword.getContents().getRight().getValue().contains("(Keyword instruction)"));
		Hover function = get(documents().hover(new HoverParams(new TextDocumentIdentifier(uri), new Position(1, 6))));
		assertTrue(function.getContents().getRight().getValue().contains("(Built-in function)"));
		Hover include = get(documents().hover(new HoverParams(new TextDocumentIdentifier(uri), new Position(0, 12))));
		assertTrue(include.getContents().getRight().getValue().contains("say 'from the member'"));
	}

	@Test
	void completionOffersLabelsSymbolsKeywordsAndFunctions() throws Exception {
		String uri = open("complete", "total = 1\ncall sub1\nsay 'text'\nexit\nsub1:\n  return\n");
		CompletionParams params = new CompletionParams(new TextDocumentIdentifier(uri), new Position(0, 2));
		List<String> labels = get(documents().completion(params)).getLeft().stream().map(CompletionItem::getLabel).toList();
		// Labels and built-in functions are offered with "()" appended, symbols and keywords
		// without.
		assertTrue(labels.containsAll(List.of("sub1()", "total", "say", "length()")), labels.toString());
		params.setPosition(new Position(2, 7));
		assertEquals(List.of(), get(documents().completion(params)).getLeft());
	}

	@Test
	void documentLinksAndIncludeDiagnostics() throws Exception {
		client.members.put("MEMA", "say 'a'\n");
		// One member exists, one is missing, and one statement is malformed.
		String uri = open("links", "/*%INCLUDE LIB1(MEMA)*/\n/*%INCLUDE NOSUCH*/\n/*%INCLUDE bad( */\n");
		List<DocumentLink> links = links(uri);
		// Only the include found by the client gives a link.
		assertEquals(List.of("file:///LIB1/MEMA.rexx"), links.stream().map(DocumentLink::getTarget).toList());
		// The request is expected to name the including document as its parent.
		assertEquals(uri, client.requests.stream().filter(r -> r.getName().equals("MEMA")).findFirst().get().parentUri());
		// Read right after links returns, with no wait.
		List<String> diagnostics = client.lastDiagnosticMessages(uri);
		assertEquals(2, diagnostics.size(), diagnostics.toString());
		assertTrue(diagnostics.stream().anyMatch(d -> d.startsWith("1:") && d.contains("could not be found")), diagnostics.toString());
		assertTrue(diagnostics.stream().anyMatch(d -> d.startsWith("2:") && d.contains("%INCLUDE")), diagnostics.toString());
	}

	@Test
	void bytesToString() throws Exception {
		JsonArray bytes = new JsonArray();
		bytes.add(0xC1);
		bytes.add(0xC2);
		assertEquals("AB", command("rexx.bytes.to.string", bytes, "IBM-1047"));
	}

	@Test
	void stringToBytes() throws Exception {
		// The list's string form has spaces after its commas, so they are removed before
		// comparing.
		assertEquals("[193,194]", String.valueOf(command("rexx.string.to.bytes", "AB", "IBM-1047")).replace(" ", ""));
	}

	@Test
	void charByteMappings() throws Exception {
		JsonArray bytes = new Gson().toJsonTree(List.of(0xC1, 0x0E, 0x45, 0x62, 0x0F)).getAsJsonArray();
		// SO belongs to the DBCS character, SI to the position after it
		assertEquals(JsonParser.parseString("{byteToChar:[0,1,1,1,2],charToBytes:[[0],[1,2,3]]}"), JsonParser.parseString(
				String.valueOf(command("rexx.get.char.byte.mappings", "A\u65e5", bytes, "IBM-930"))));
	}

	@Test
	void overflowLines() throws Exception {
		String uri = open("overflow", "say 'short'\nsay '" + "x".repeat(80) + "'\n");
		JsonObject response = new Gson().toJsonTree(command("rexx.get.overflow.lines", 72, uri)).getAsJsonObject();
		assertEquals(1, response.getAsJsonArray("overflowLineNumbers").size());
		assertEquals(1, response.getAsJsonArray("overflowLineNumbers").get(0).getAsInt());
	}

	@Test
	void revalidateParsesTheOpenDocumentAgain() throws Exception {
		String uri = open("revalidate", "if then\n");
		awaitSyntaxErrors(uri);
		int published = client.published(uri);
		// The command answers true before the new publication, which is polled for.
		assertEquals(true, command("rexx.revalidate", uri));
		process.await(() -> {
			symbols(uri);
			return client.publishedSince(uri, published, d -> !d.isEmpty());
		}, "syntax errors published again");
	}

	@Test
	void didChangeZappConfigurationClearsTheIncludeLookup() throws Exception {
		client.members.put("MEMC", "say 'c'\n");
		String uri = open("zapp", "/*%INCLUDE LIBC(MEMC)*/\n");
		links(uri);
		// The second links call reuses the cached member, so only one request is made.
		links(uri);
		assertEquals(1, client.requestsFor("MEMC"));
		process.server().getWorkspaceService().didChangeConfiguration(new DidChangeConfigurationParams(new JsonPrimitive("didChangeZapp")));
		// After the configuration change the member is asked for again.
		links(uri);
		assertEquals(2, client.requestsFor("MEMC"));
	}

	@Test
	void createdFileEvictsTheCachedInclude() throws Exception {
		client.members.put("MEMD", "say 'd'\n");
		String uri = open("watched", "/*%INCLUDE LIBD(MEMD)*/\n");
		links(uri);
		assertEquals(1, client.requestsFor("MEMD"));
		process.server().getWorkspaceService().didChangeWatchedFiles(
				new DidChangeWatchedFilesParams(List.of(new FileEvent("file:///work/local/MEMD.rexx", FileChangeType.Created))));
		links(uri);
		assertEquals(2, client.requestsFor("MEMD"));
	}

	@Test
	void telemetryEventsReachTheClient() throws Exception {
		String uri = open("telemetry", "say 1\n");
		documents().didSave(new DidSaveTextDocumentParams(new TextDocumentIdentifier(uri)));
		process.await(() -> client.telemetryNamed("document/didOpen") && client.telemetryNamed("document/didSave"),
				"didOpen and didSave telemetry");
		// Reads the first telemetry event the shared client recorded, whichever test's document
		// sent it.
		assertEquals("rexx", client.telemetry.get(0).get("language").getAsString());
	}
}
