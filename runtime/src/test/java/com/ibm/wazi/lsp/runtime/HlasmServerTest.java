/*
 * Runs the HLASM language server end to end: each nested group starts the server application as
 * its own process through ServerProcess, connects a Client to it and initializes it with that
 * group's options, rooted at a shared temporary workspace. The Client answers the server's own
 * requests from in-memory tables (members, maclibs, a scan result) and records every call, so
 * tests check both the server's replies and what it asked the client for. The workspace with its
 * two maclib folders is written once, before any nested group starts its server. Each group's
 * lifecycle is per class, so one server and its open documents serve all of that group's tests.
 * Tests that switch maclibs, the macro version or diagnostic publishing set the previous values
 * back afterwards.
 */
package com.ibm.wazi.lsp.runtime;

import static com.ibm.wazi.lsp.runtime.Lsp.get;
import static com.ibm.wazi.lsp.runtime.Lsp.json;
import static com.ibm.wazi.lsp.runtime.Lsp.range;
import static com.ibm.wazi.lsp.runtime.Lsp.tokens;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.eclipse.lsp4j.ClientCapabilities;
import org.eclipse.lsp4j.ClientInfo;
import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.CodeActionContext;
import org.eclipse.lsp4j.CodeActionParams;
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
import org.eclipse.lsp4j.DocumentLink;
import org.eclipse.lsp4j.DocumentLinkParams;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.FileChangeType;
import org.eclipse.lsp4j.FileEvent;
import org.eclipse.lsp4j.FoldingRangeRequestParams;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializeResult;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.ProgressParams;
import org.eclipse.lsp4j.ReferenceContext;
import org.eclipse.lsp4j.ReferenceParams;
import org.eclipse.lsp4j.SemanticTokensParams;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.TextDocumentSyncKind;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.eclipse.lsp4j.WorkDoneProgressCreateParams;
import org.eclipse.lsp4j.WorkDoneProgressKind;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.lsp4j.services.LanguageServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ibm.wazi.lsp.hlasm.core.parser.HLASMConstants;

/**
 * The HLASM server's jobs, through the assembled Equinox runtime started as its users start it,
 * with an lsp4j client that answers the server's own requests (members, maclibs, remote scans).
 * Each group starts its own server, since the server's settings are per process.
 */
class HlasmServerTest {

	/**
	 * Application id passed to ServerProcess.start by every group and by the shutdown test's own
	 * process.
	 */
	private static final String APP = "com.ibm.wazi.lsp.hlasm.core.application";
	/**
	 * A comment line, MACRO, a prototype with positional &P1 and keyword &KEY defaulting to DEF,
	 * one LR and MEND; the trailing empty string ends the text with a newline. The prototype is
	 * line index 2, which the definition and hover tests rely on.
	 */
	private static final String MYMAC_TEXT = String.join("\n", "* a local macro", "         MACRO",
			"&LBL     MYMAC &P1,&KEY=DEF", "         LR    1,2", "         MEND", "");
	/**
	 * OTHMAC exists only in maclib2, so it resolves only after the local maclibs are switched to
	 * maclib2 or to a glob that matches it.
	 */
	private static final String OTHMAC_TEXT = String.join("\n", "         MACRO", "         OTHMAC &A", "         MEND", "");

	/** The workspace: maclib/MYMAC.mac and maclib2/OTHMAC.mac. */
	private static Path ws;

	@BeforeAll
	static void workspace() throws Exception {
		ws = ServerProcess.runFolder("hlasm-ws-");
		// createDirectories returns the folder, so the file write chains onto it; the folder names
		// match the localMaclibs values used in the options and in hlasm.maclibs.update.
		Files.writeString(Files.createDirectories(ws.resolve("maclib")).resolve("MYMAC.mac"), MYMAC_TEXT);
		Files.writeString(Files.createDirectories(ws.resolve("maclib2")).resolve("OTHMAC.mac"), OTHMAC_TEXT);
	}

	// ---- the client ----

	/** The server's requests and notifications beyond LanguageClient. */
	public interface HlasmClient extends LanguageClient {
		/**
		 * The server asks for a member by name; the params carry name plus parentUri, datasets or
		 * library, as theServersCallsToTheClient checks.
		 */
		@JsonRequest("document/request")
		CompletableFuture<JsonObject> requestDocument(JsonObject params);

		/**
		 * Takes a single document URI; the IDz group expects exactly one such request per opened
		 * document.
		 */
		@JsonRequest("maclibs/request")
		CompletableFuture<Object> requestMaclibs(String uri);

		/**
		 * The server asks for the remote maclib contents; the answer is whatever scanResponse
		 * holds, which may be null in groups that never set it.
		 */
		@JsonRequest("remoteMaclibScan/request")
		CompletableFuture<JsonObject> requestRemoteMaclibScan(JsonObject params);

		/**
		 * A notification, so nothing is returned; params carry the document uri and a count.
		 */
		@JsonNotification("includes/count")
		void includeCount(JsonObject params);
	}

	/**
	 * Adds the HLASM-specific requests to RecordingClient. Its collections are filled as the
	 * server's messages arrive and read by the test thread, hence the concurrent map and
	 * copy-on-write lists.
	 */
	static class Client extends RecordingClient implements HlasmClient {
		/** Members the client can deliver, by name. */
		final Map<String, TextDocumentItem> members = new ConcurrentHashMap<>();
		/**
		 * Every document/request params object in arrival order, including requests for names the
		 * client cannot deliver.
		 */
		final List<JsonObject> documentRequests = new CopyOnWriteArrayList<>();
		/**
		 * Document URIs received through maclibs/request.
		 */
		final List<String> maclibRequests = new CopyOnWriteArrayList<>();
		final List<JsonObject> scanRequests = new CopyOnWriteArrayList<>();
		final List<JsonObject> includeCounts = new CopyOnWriteArrayList<>();
		/**
		 * Tokens from window/workDoneProgress/create; progress below holds the begin, report and
		 * end notifications sent under them.
		 */
		final List<WorkDoneProgressCreateParams> progressCreated = new CopyOnWriteArrayList<>();
		final List<ProgressParams> progress = new CopyOnWriteArrayList<>();
		/** The remote maclib scan's answer. */
		volatile JsonObject scanResponse;
		/** The local maclibs this client sends back when asked for a document's maclibs. */
		volatile List<String> maclibsToSend = List.of();
		/**
		 * Must be set before the server sends maclibs/request, since requestMaclibs calls back
		 * into it; Group.start assigns it right after the process starts.
		 */
		volatile LanguageServer server;

		/**
		 * Version 1 with language hlasm; a later call with the same name replaces the earlier
		 * entry.
		 */
		void member(String name, String uri, String text) {
			members.put(name, new TextDocumentItem(uri, "hlasm", 1, text));
		}

		@Override
		public CompletableFuture<JsonObject> requestDocument(JsonObject params) {
			// The request is recorded before lookup, so unknown names are also visible to
			// assertions.
			documentRequests.add(params);
			TextDocumentItem item = members.get(params.get("name").getAsString());
			if (item == null) {
				// A null result for an unknown name; documentLinksPointAtTheFetchedMembers expects
				// the server to turn this into the "Failed to fetch COPY." diagnostic and no link.
				return CompletableFuture.completedFuture(null);
			}
			JsonObject response = new JsonObject();
			// Gson writes the item's uri, languageId, version and text fields under textDocument.
			response.add("textDocument", new Gson().toJsonTree(item));
			return CompletableFuture.completedFuture(response);
		}

		/** Answers as a client does: sends the document's maclibs with hlasm.maclibs.update first. */
		@Override
		public CompletableFuture<Object> requestMaclibs(String uri) {
			maclibRequests.add(uri);
			JsonObject libs = new JsonObject();
			// Builds { uri: { localMaclibs: [...], remoteMaclibs: [] } }, keyed by the requested
			// document.
			libs.add("localMaclibs", new Gson().toJsonTree(maclibsToSend));
			libs.add("remoteMaclibs", new Gson().toJsonTree(List.of()));
			JsonObject byUri = new JsonObject();
			byUri.add(uri, libs);
			// The reply to maclibs/request completes only after hlasm.maclibs.update has finished,
			// with null, so the server receives the maclibs before its request returns.
			return server.getWorkspaceService()
					.executeCommand(new ExecuteCommandParams("hlasm.maclibs.update", List.of(byUri)))
					.thenApply(result -> null);
		}

		@Override
		public CompletableFuture<JsonObject> requestRemoteMaclibScan(JsonObject params) {
			// Returns the same shared response for every scan request.
			scanRequests.add(params);
			return CompletableFuture.completedFuture(scanResponse);
		}

		@Override
		public void includeCount(JsonObject params) {
			includeCounts.add(params);
		}

		@Override
		public CompletableFuture<Void> createProgress(WorkDoneProgressCreateParams params) {
			// Completes at once so the server can go on reporting progress under the new token.
			progressCreated.add(params);
			return CompletableFuture.completedFuture(null);
		}

		@Override
		public void notifyProgress(ProgressParams params) {
			progress.add(params);
		}
	}

	// ---- one server with its client ----

	abstract static class Group {
		/**
		 * Each group owns its own client, so recorded calls never mix between groups.
		 */
		final Client client = new Client();
		/**
		 * Set by start and used until stop closes the process.
		 */
		ServerProcess<LanguageServer> process;
		LanguageServer server;
		/**
		 * The initialize result, kept for capability and semantic-token legend checks.
		 */
		InitializeResult init;

		/** The initialization options of this group's client. */
		abstract JsonObject options();

		/**
		 * Sent as the ClientInfo name; IDzClient overrides it to get the server's IDz behaviour.
		 */
		String clientName() {
			return "test client";
		}

		@BeforeAll
		void start() throws Exception {
			process = ServerProcess.start(APP, LanguageServer.class, client);
			server = process.server();
			// Assigned before initialize, since the server may call maclibs/request while handling
			// later messages and requestMaclibs needs the server reference.
			client.server = server;
			InitializeParams params = new InitializeParams();
			// The test JVM's own pid is sent as the client process id.
			params.setProcessId((int) ProcessHandle.current().pid());
			params.setRootUri(ws.toUri().toString());
			params.setClientInfo(new ClientInfo(clientName(), "1.0"));
			params.setCapabilities(new ClientCapabilities());
			// The group's options become the initialization options that the server reads its
			// settings from.
			params.setInitializationOptions(options());
			init = get(server.initialize(params));
		}

		@AfterAll
		void stop() throws Exception {
			// Ends this group's server process after all of its tests have run.
			process.close();
		}

		/**
		 * Resolves a name inside the workspace, for example uri("MAIN.asm") gives the file URI of
		 * ws/MAIN.asm; most such files never exist on disk and live only as opened documents.
		 */
		String uri(String name) {
			return ws.resolve(name).toUri().toString();
		}

		/** Opens a document and returns the diagnostics of its validation. */
		List<Diagnostic> open(String uri, String... lines) {
			// Taking the publish count first makes the wait count only this open's publishes: with
			// 3 earlier publishes it waits for 5.
			int before = client.published(uri);
			server.getTextDocumentService().didOpen(new DidOpenTextDocumentParams(
					new TextDocumentItem(uri, "hlasm", 1, String.join("\n", lines) + "\n")));
			return validated(uri, before);
		}

		/** A validation publishes twice: the cleared list first, then its diagnostics. */
		List<Diagnostic> validated(String uri, int before) {
			// For example, with before = 0 it waits until 2 publishes have arrived, then returns
			// the latest diagnostics list.
			process.await(() -> client.published(uri) >= before + 2);
			return client.lastDiagnostics(uri);
		}

		TextDocumentIdentifier doc(String uri) {
			return new TextDocumentIdentifier(uri);
		}

		Hover hover(String uri, int line, int character) {
			return get(server.getTextDocumentService().hover(new HoverParams(doc(uri), new Position(line, character))));
		}

		String hoverText(String uri, int line, int character) {
			Hover hover = hover(uri, line, character);
			// A null hover gives null text; otherwise the contents are taken as MarkupContent, the
			// right side of the Either.
			return hover == null ? null : hover.getContents().getRight().getValue();
		}

		List<CompletionItem> completion(String uri, int line, int character) {
			var result = get(server.getTextDocumentService()
					.completion(new CompletionParams(doc(uri), new Position(line, character))));
			// The server may answer with a plain list or a CompletionList; both become a list of
			// items.
			return result.isLeft() ? result.getLeft() : result.getRight().getItems();
		}

		List<String> labels(String uri, int line, int character) {
			// Labels are sorted so assertions do not depend on the order the server returns them
			// in.
			return completion(uri, line, character).stream().map(CompletionItem::getLabel).sorted().toList();
		}

		List<? extends Location> definition(String uri, int line, int character) {
			// Only the left side, a list of Locations, is taken from the result.
			return get(server.getTextDocumentService()
					.definition(new DefinitionParams(doc(uri), new Position(line, character)))).getLeft();
		}

		List<DocumentLink> links(String uri) {
			return get(server.getTextDocumentService().documentLink(new DocumentLinkParams(doc(uri))));
		}

		Object command(String id, Object... args) {
			// List.of rejects null elements, so no argument may be null.
			return get(server.getWorkspaceService().executeCommand(new ExecuteCommandParams(id, List.of(args))));
		}

		void configuration(Object settings) {
			// The settings may be an options JsonObject or a plain string such as "didChangeZapp".
			server.getWorkspaceService().didChangeConfiguration(new DidChangeConfigurationParams(settings));
		}
	}

	/** Column 72 holds the continuation character. */
	static String continued(String text) {
		// Pads the text left-justified to 71 characters and puts X at position 72; "         MVC
		// FIELDA," (22 characters) gets 49 spaces before the X.
		return String.format("%-71sX", text);
	}

	static List<String> messages(List<Diagnostic> diagnostics) {
		// Takes the plain-string side of each message.
		return diagnostics.stream().map(d -> d.getMessage().getLeft()).toList();
	}

	// ---- a client with the AssemblerMacros feature, local and remote maclibs ----

	@Nested
	@TestInstance(TestInstance.Lifecycle.PER_CLASS)
	class Standard extends Group {

		final String main = uri("MAIN.asm");
		/**
		 * URIs the client returns for members from datasets; they point outside the workspace.
		 */
		final String wtoUri = "file:///SYS1.MACLIB/WTO";
		final String rmacUri = "file:///USER.MACLIB/RMAC";
		/**
		 * Filled in openMain and shared with the code action test, which passes these diagnostics
		 * as its context.
		 */
		List<Diagnostic> mainDiagnostics;

		@Override
		JsonObject options() {
			// maxLineLength 20 drives the overflow and save-action expectations; AssemblerMacros
			// enables macro resolution; 'maclib' and USER.MACLIB are the local and remote maclibs.
			return json("{macrosZosVersion:'3.2', enabledCommercialFeatures:['AssemblerMacros'],"
					+ " customMacrosWarningsEnabled:true, resolvingMacrosEnabled:true, enableCodeFolding:true,"
					+ " localMaclibs:['maclib'], remoteMaclibs:['USER.MACLIB'], workspaceDirectories:['"
					+ ws.toUri() + "'], maxLineLengthEnabled:true, maxLineLength:20, uppercaseSourceEnabled:true,"
					+ " removeTrailingWhitespaceEnabled:true}");
		}

		@BeforeAll
		void openMain() {
			client.member("CPYA", uri("CPYA.asm"), "CPYFLD   DS    F\n");
			client.member("WTO", wtoUri, "         MACRO\n&NAME    WTO   &MSG,&ROUTCDE=\n         MEND\n");
			// MYMAC is on disk in maclib but is also offered as a member;
			// theServersCallsToTheClient expects the server to ask for it with library MACLIB.
			client.member("MYMAC", ws.resolve("maclib/MYMAC.mac").toUri().toString(), MYMAC_TEXT);
			client.member("RMAC", rmacUri, "         MACRO\n&L       RMAC  &A,&B=1\n         MEND\n");
			// The scan lists RMAC with fileLineNo 2 and startColumnNo 10, which the definition
			// test expects back as the zero-based position 1:9.
			client.scanResponse = json("{status:'success', macros:[{name:'RMAC', dataSet:'USER.MACLIB',"
					+ " fileName:'RMAC', fileLineNo:2, startColumnNo:10, macroParams:['&A','&B=1']}]}");
			mainDiagnostics = open(main,
					"* first comment line", // 0
					"* second comment line", // 1
					"PROG     CSECT", // 2
					"         LR    1,2", // 3
					"         FOO   1,2", // 4
					"         COPY  CPYA", // 5
					"         WTO   'HELLO'", // 6
					"         L     1,CPYFLD", // 7
					"LOOP     LA    1,4(1)", // 8
					"         B     LOOP", // 9
					continued("         MVC   FIELDA,"), // 10
					"   FIELDB", // 11
					"FIELDA   DS    CL8", // 12
					"FIELDB   DS    CL8", // 13
					"         MYMAC 1,KEY=2", // 14
					"         RMAC  X", // 15
					"         DFHMSD TYPE=MAP", // 16
					"         END"); // 17
		}

		@Test
		void initializeAnswersWithTheCapabilitiesAndTheContributedCommands() {
			var capabilities = init.getCapabilities();
			// The contributed commands must appear in exactly this order.
			assertEquals(List.of("hlasm.bytes.to.string", "hlasm.string.to.bytes", "hlasm.get.char.byte.mappings",
					"hlasm.get.overflow.lines", "hlasm.detect.embedded", "hlasm.revalidate", "hlasm.save.actions",
					"hlasm.maclibs.update", "userbuild.metadata"),
					capabilities.getExecuteCommandProvider().getCommands());
			assertEquals(TextDocumentSyncKind.Incremental, capabilities.getTextDocumentSync().getRight().getChange());
			// Folding is offered because enableCodeFolding is true; WithoutFeatures checks the
			// false case.
			assertTrue(capabilities.getFoldingRangeProvider().getLeft());
			assertTrue(capabilities.getCompletionProvider().getResolveProvider());
		}

		@Test
		void didOpenPublishesTheUnknownInstructionAndTheContinuationWarning() {
			// Only FOO and the continuation produce diagnostics; WTO, MYMAC, RMAC and DFHMSD
			// resolve without any.
			assertEquals(2, mainDiagnostics.size(), mainDiagnostics.toString());
			// Code 4 is the unknown-macro diagnostic; its range 4:9-4:12 covers FOO in the
			// operation field.
			Diagnostic foo = mainDiagnostics.stream().filter(d -> d.getCode().getRight() == 4).findFirst().orElseThrow();
			assertEquals("Macro FOO is not recognized and could not be found in MACLIB", foo.getMessage().getLeft());
			assertEquals(range(4, 9, 4, 12), foo.getRange());
			Diagnostic spaces = mainDiagnostics.stream().filter(d -> d.getCode().getRight() == 0).findFirst().orElseThrow();
			assertEquals("Columns to the left of the continue column must be spaces.", spaces.getMessage().getLeft());
			assertEquals(new Position(11, 0), spaces.getRange().getStart());
		}

		@Test
		void didChangeRevalidatesTheEditedText() {
			String uri = uri("CHANGE.asm");
			assertEquals(List.of("Macro BAR is not recognized and could not be found in MACLIB",
					"Macro FOO is not recognized and could not be found in MACLIB"),
					messages(open(uri, "         FOO   1,2", "         BAR   3,4")).stream().sorted().toList());
			int before = client.published(uri);
			// Replaces the three characters of FOO with "LR " so the operand columns do not move.
			TextDocumentContentChangeEvent edit = new TextDocumentContentChangeEvent(range(0, 9, 0, 12), "LR ");
			server.getTextDocumentService().didChange(new DidChangeTextDocumentParams(
					new VersionedTextDocumentIdentifier(uri, 2), List.of(edit)));
			assertEquals(List.of("Macro BAR is not recognized and could not be found in MACLIB"),
					messages(validated(uri, before)));
			// The hover on the edited line proves the server uses the changed text, not the opened
			// one.
			assertEquals("LR R1,R2: copy general register R2 into R1.", hoverText(uri, 0, 10));
		}

		@Test
		void didCloseClearsTheDiagnostics() {
			String uri = uri("CLOSE.asm");
			// One diagnostic, for the unknown FOO.
			assertEquals(1, open(uri, "         FOO   1").size());
			int before = client.published(uri);
			server.getTextDocumentService().didClose(new DidCloseTextDocumentParams(doc(uri)));
			// Closing publishes once more, with an empty list, so one publish beyond before is
			// enough.
			process.await(() -> client.published(uri) > before);
			assertTrue(client.lastDiagnostics(uri).isEmpty());
		}

		@Test
		void didSaveSendsTelemetry() {
			server.getTextDocumentService().didSave(new DidSaveTextDocumentParams(doc(main)));
			// Waits until a telemetry event named document/didSave arrives.
			process.await(() -> client.telemetryNamed("document/didSave"));
		}

		@Test
		void theServersCallsToTheClient() {
			// document/request: the COPY member, the system macro from its dataset, the local macro
			// from the maclib and the remote one from its scanned dataset
			assertTrue(client.documentRequests.contains(json("{parentUri:'" + main + "', name:'CPYA'}")));
			assertTrue(client.documentRequests.stream().anyMatch(r -> r.get("name").getAsString().equals("WTO")
					&& r.get("datasets").toString().equals("[\"SYS1.MACLIB\"]")));
			assertTrue(client.documentRequests.stream().anyMatch(r -> r.get("name").getAsString().equals("MYMAC")
					&& r.get("library").getAsString().equals("MACLIB")));
			assertTrue(client.documentRequests.stream().anyMatch(r -> r.get("name").getAsString().equals("RMAC")
					&& r.get("datasets").toString().equals("[\"USER.MACLIB\"]")));
			assertTrue(client.scanRequests.contains(json("{parentUri:'" + main + "'}")));
			// The server reports four includes for MAIN.asm, and the telemetry below carries the
			// same number.
			assertTrue(client.includeCounts.contains(json("{uri:'" + main + "', count:4}")));
			assertTrue(client.telemetry.contains(json("{name:'document/didOpen', language:'hlasm', measurements:{}}")));
			assertTrue(client.telemetry.contains(json("{name:'includes/count', language:'hlasm', measurements:{number:4}}")));
			// The first progress token created is "HLASM Parse Progress".
			assertEquals("HLASM Parse Progress", client.progressCreated.get(0).getToken().getLeft());
			List<WorkDoneProgressKind> kinds = client.progress.stream()
					.map(p -> p.getValue().getLeft().getKind()).distinct().toList();
			assertTrue(kinds.containsAll(List.of(WorkDoneProgressKind.begin, WorkDoneProgressKind.report,
					WorkDoneProgressKind.end)), kinds.toString());
		}

		@Test
		void completionOffersInstructionsMacrosAndSymbols() {
			String uri = uri("COMPLETE.asm");
			// Each partial word ends its line, so the cursor columns below are the line lengths: "
			// MV" is 11 long, "         MYM" is 12.
			open(uri, "FIELDA   DS    F", "FIELDB   DS    F", "         MV", "         WT", "         MYM",
					"         DFHMD", "         L     1,FI", "         RM", "         MACRO", "&L       INMAC2 &X",
					"         MEND", "         INM");
			List<CompletionItem> mvc = completion(uri, 2, 11);
			assertEquals(List.of("MVC"), mvc.stream().map(CompletionItem::getLabel).toList());
			// The edit replaces the typed prefix at columns 9-11 with a snippet whose placeholders
			// are the MVC operands.
			assertEquals(new TextEdit(range(2, 9, 2, 11), "MVC ${1:D1},${2:D2}"), mvc.get(0).getTextEdit().getLeft());
			assertEquals(List.of("WTO"), labels(uri, 3, 11));
			assertEquals(List.of("MYMAC"), labels(uri, 4, 12));
			// The snippet comes from the MYMAC prototype: a placeholder for &P1 and KEY= with its
			// default DEF.
			assertEquals("MYMAC ${1:&P1},KEY=${2:DEF}", completion(uri, 4, 12).get(0).getTextEdit().getLeft().getNewText());
			// DFHMD is a prefix of two BMS macros, so both are offered.
			assertEquals(List.of("DFHMDF", "DFHMDI"), labels(uri, 5, 14));
			// Column 19 is the end of "         L     1,FI", so the operand prefix FI completes to
			// the two field labels.
			assertEquals(List.of("FIELDA", "FIELDB"), labels(uri, 6, 19));
			assertEquals(List.of("RMAC"), labels(uri, 7, 11));
			assertEquals(List.of("INMAC2"), labels(uri, 11, 12));
			CompletionItem item = mvc.get(0);
			// Resolving returns the item unchanged.
			assertEquals(item, get(server.getTextDocumentService().resolveCompletionItem(item)));
		}

		@Test
		void hoverOnInstructionsAndMacros() {
			assertEquals("LR R1,R2: copy general register R2 into R1.", hoverText(main, 3, 10));
			assertEquals("LA R1,D2(X2,B2): load the second-operand address itself, not the storage it names, into R1.",
					hoverText(main, 8, 10));
			// macros show their definition: the system macro's member, the local and remote ones
			assertTrue(hoverText(main, 6, 10).contains("&NAME    WTO   &MSG,&ROUTCDE="));
			// The hover starts at the prototype line, skipping the comment and MACRO lines of
			// MYMAC_TEXT.
			assertTrue(hoverText(main, 14, 10).startsWith("```hlasm\n&LBL     MYMAC &P1,&KEY=DEF"));
			assertTrue(hoverText(main, 15, 10).contains("&L       RMAC  &A,&B=1"));
			// DFHMSD is answered with a description rather than a fetched member.
			assertTrue(hoverText(main, 16, 11).contains("DFHMSD: begins or ends a BMS map set."));
			// Column 40 lies past the end of "         LR    1,2", so there is no hover.
			assertNull(hover(main, 3, 40));
		}

		@Test
		void documentSymbolListsLabelsSectionsAndMacros() {
			List<SymbolInformation> symbols = get(server.getTextDocumentService()
					.documentSymbol(new DocumentSymbolParams(doc(main)))).stream().map(Either::getLeft).toList();
			// Labels, the CSECT and the locally and remotely resolved macros are listed; WTO and
			// the COPY member's CPYFLD are not.
			assertEquals(List.of("FIELDA", "FIELDB", "LOOP", "MYMAC", "PROG", "RMAC"),
					symbols.stream().map(SymbolInformation::getName).sorted().toList());
			SymbolInformation loop = symbols.stream().filter(s -> s.getName().equals("LOOP")).findFirst().orElseThrow();
			assertEquals(new Location(main, range(8, 0, 8, 4)), loop.getLocation());
		}

		@Test
		void referencesOfALabel() {
			List<? extends Location> references = get(server.getTextDocumentService().references(
					new ReferenceParams(doc(main), new Position(8, 1), new ReferenceContext(true))));
			assertEquals(List.of(new Location(main, range(8, 0, 8, 4)), new Location(main, range(9, 15, 9, 19))),
					references);
		}

		@Test
		void definitionOfASymbolACopyMemberAndMacros() {
			assertEquals(List.of(new Location(main, range(8, 0, 8, 4))), definition(main, 9, 17));
			// The COPY member name leads to the start of the member.
			assertEquals(List.of(new Location(uri("CPYA.asm"), range(0, 0, 0, 0))), definition(main, 5, 17));
			assertEquals(wtoUri, definition(main, 6, 10).get(0).getUri());
			// the local macro's prototype: line 3, column 10 of the maclib member
			assertEquals(List.of(new Location("file://" + ws.resolve("maclib/MYMAC.mac"), range(2, 9, 2, 9))),
					definition(main, 14, 10));
			// From the scan's fileLineNo 2 and startColumnNo 10, made zero-based.
			assertEquals(List.of(new Location(rmacUri, range(1, 9, 1, 9))), definition(main, 15, 10));
			// Column 40 is past the end of the LR line, so the list is empty.
			assertEquals(List.of(), definition(main, 3, 40));
		}

		@Test
		void documentLinksPointAtTheFetchedMembers() {
			List<DocumentLink> links = links(main);
			// The link covers CPYA at columns 15-19 of the COPY line.
			assertTrue(links.contains(new DocumentLink(range(5, 15, 5, 19), uri("CPYA.asm"))), links.toString());
			assertTrue(links.contains(new DocumentLink(range(6, 9, 6, 12), wtoUri)), links.toString());
			// a member the client does not have: no link, and the fetch failure stays an error
			String uri = uri("NOMEMBER.asm");
			List<Diagnostic> diagnostics = open(uri, "         COPY  NOSUCH");
			assertEquals(List.of("Failed to fetch COPY."), messages(diagnostics));
			// The range covers NOSUCH, six characters from column 15.
			assertEquals(range(0, 15, 0, 21), diagnostics.get(0).getRange());
			assertEquals(List.of(), links(uri));
		}

		@Test
		void foldingRangesOfCommentsMacrosAndStructures() {
			String uri = uri("FOLD.asm");
			open(uri, "* c1", "* c2", "* c3", "         MACRO", "&L       INMAC &P", "         LR    1,2",
					"         MEND", "PROG     CSECT", "         IF    (LTR,1,1,Z)", "         LR    1,2",
					"         ELSE", "         LR    2,1", "         ENDIF", "         DO    WHILE=(LTR,1,1,NZ)",
					"         LR    1,2", "         ENDDO", "         END");
			List<String> ranges = get(server.getTextDocumentService().foldingRange(new FoldingRangeRequestParams(doc(uri))))
					.stream().map(r -> r.getStartLine() + "-" + r.getEndLine() + " " + r.getKind()).sorted().toList();
			// Comment block 0-2, the MACRO block 3-6, IF to ENDIF 8-12, the ELSE part 10-11 and DO
			// to ENDDO 13-15.
			assertEquals(List.of("0-2 comment", "10-11 region", "13-15 region", "3-6 region", "8-12 region"), ranges);
		}

		@Test
		void semanticTokensOfLabelsOperationsAndOperands() {
			String uri = uri("TOKENS.asm");
			open(uri, "LBL      LR    1,2", "         DC    C'AB'");
			List<String> types = init.getCapabilities().getSemanticTokensProvider().getLegend().getTokenTypes();
			List<Integer> data = get(server.getTextDocumentService().semanticTokensFull(new SemanticTokensParams(doc(uri))))
					.getData();
			// Each token reads "line:column:length type"; in DC C'AB' the type letter C is a
			// parameter and 'AB' a four-character string.
			assertEquals(List.of("0:0:3 zLabel", "0:9:2 keyword", "0:15:1 parameter", "0:16:1 parameter",
					"0:17:1 parameter", "1:9:2 keyword", "1:15:1 parameter", "1:16:4 string"), tokens(data, types));
		}

		@Test
		void codeActionFixesTheContinuationWarningOnly() {
			List<Either<Command, CodeAction>> actions = get(server.getTextDocumentService().codeAction(
					new CodeActionParams(doc(main), range(11, 0, 11, 9), new CodeActionContext(mainDiagnostics))));
			// the unknown instruction has no quick fix, and no entry
			assertEquals(1, actions.size());
			CodeAction fix = actions.get(0).getRight();
			assertEquals("quickfix", fix.getKind());
			var edit = fix.getEdit().getDocumentChanges().get(0).getLeft();
			assertEquals(main, edit.getTextDocument().getUri());
			assertEquals(new TextEdit(range(11, 0, 11, 0), " ".repeat(15)), edit.getEdits().get(0).getLeft());
		}

		@Test
		void executeConversionCommands() {
			// The test expects bytes 193, 194, 195 in IBM-1047 to read as ABC.
			assertEquals("ABC", command("hlasm.bytes.to.string", List.of(193, 194, 195), "IBM-1047"));
			assertEquals("[129,241]", command("hlasm.string.to.bytes", "a1", "IBM-037"));
			assertEquals(json("{byteToChar:[0,1], charToBytes:[[0],[1]]}"),
					json((String) command("hlasm.get.char.byte.mappings", "AB", List.of(193, 194), "IBM-1047")));
			// the lines of MAIN.asm longer than 20 characters
			JsonObject overflow = new Gson().toJsonTree(command("hlasm.get.overflow.lines", 20, main)).getAsJsonObject();
			assertEquals(List.of(1, 6, 7, 8, 10, 14, 16), overflow.get("overflowLineNumbers").getAsJsonArray().asList()
					.stream().map(JsonElement::getAsInt).toList());
		}

		@Test
		void executeDocumentCommands() {
			String sql = uri("SQL.asm");
			open(sql, "         EXEC SQL SELECT 1 FROM T");
			// The EXEC SQL line sets isSQL only.
			assertEquals(json("{fileName:'SQL.asm', isCICS:false, isSQL:true, isDLI:false, isMQ:false}"),
					new Gson().toJsonTree(command("hlasm.detect.embedded", sql)));
			JsonObject metadata = new Gson().toJsonTree(command("userbuild.metadata", main)).getAsJsonObject();
			// Dependencies are CPYA, MYMAC and RMAC, compared as JSON strings (with quotes) after
			// sorting; WTO is not among them.
			assertEquals(List.of("\"CPYA\"", "\"MYMAC\"", "\"RMAC\""),
					new ArrayList<>(metadata.get("dependencies").getAsJsonArray().asList().stream()
							.map(JsonElement::toString).sorted().toList()));
			// maxLineLength 20, upper-case source and no trailing blanks, from the options
			assertEquals("LABEL    LR    1,2\n* comment\n",
					command("hlasm.save.actions", "label    lr    1,2      \n* comment   \n"));
			int before = client.published(sql);
			// Revalidation answers true and publishes again; the SQL document has no diagnostics.
			assertEquals(true, command("hlasm.revalidate", sql));
			assertEquals(List.of(), validated(sql, before));
			// An unknown command answers null.
			assertNull(command("no.such.command"));
		}

		@Test
		void maclibsUpdateRescansTheNewMaclib() {
			// The finally block restores 'maclib', since this group's server is shared and other
			// tests need MYMAC to resolve.
			try {
				assertEquals("Success", command("hlasm.maclibs.update",
						json("{localMaclibs:['maclib2'], remoteMaclibs:['USER.MACLIB']}")));
				String uri = uri("UPDATE.asm");
				// OTHMAC is resolved from the new maclib, OTH is not a macro
				assertEquals(List.of("Macro OTH is not recognized and could not be found in MACLIB"),
						messages(open(uri, "         OTHMAC 1", "         OTH")));
				assertEquals(List.of("OTHMAC"), labels(uri, 1, 12));
			} finally {
				command("hlasm.maclibs.update", json("{localMaclibs:['maclib'], remoteMaclibs:['USER.MACLIB']}"));
			}
		}

		@Test
		void maclibsUpdateExpandsAGlobOfMaclibFolders() {
			try {
				assertEquals("Success", command("hlasm.maclibs.update",
						json("{localMaclibs:['maclib*'], remoteMaclibs:['USER.MACLIB']}")));
				// the glob names both maclib and maclib2
				String uri = uri("GLOB.asm");
				// No diagnostics: both OTHMAC and MYMAC resolve through the glob.
				assertEquals(List.of(), messages(open(uri, "         OTHMAC 1", "         MYMAC 1")));
			} finally {
				command("hlasm.maclibs.update", json("{localMaclibs:['maclib'], remoteMaclibs:['USER.MACLIB']}"));
			}
		}
	}

	// ---- a client without the commercial features ----

	@Nested
	@TestInstance(TestInstance.Lifecycle.PER_CLASS)
	class WithoutFeatures extends Group {

		@Override
		JsonObject options() {
			// No enabledCommercialFeatures, folding off, no remote maclibs.
			return json("{macrosZosVersion:'3.2', enableCodeFolding:false, localMaclibs:['maclib'],"
					+ " workspaceDirectories:['" + ws.toUri() + "']}");
		}

		/**
		 * Adds one option to the result of options(); JsonObject.add replaces a member of the same
		 * name.
		 */
		JsonObject options(String name, Object value) {
			JsonObject options = options();
			options.add(name, new Gson().toJsonTree(value));
			return options;
		}

		@Test
		void macrosAreNotResolvedWithoutTheAssemblerMacrosFeature() {
			// Folding is off because enableCodeFolding is false.
			assertFalse(init.getCapabilities().getFoldingRangeProvider().getLeft());
			String uri = uri("NOFEATURE.asm");
			// Without AssemblerMacros neither FOO nor MYMAC is reported.
			assertEquals(List.of(), open(uri, "         FOO   1", "         MYMAC 1"));
			assertNull(hover(uri, 1, 10));
			// MYMAC is never requested from the client.
			assertTrue(client.documentRequests.stream().noneMatch(r -> r.get("name").getAsString().equals("MYMAC")));
		}

		@Test
		void didChangeConfigurationWithOptionsSelectsTheMacroVersion() {
			String uri = uri("VERSION.asm");
			open(uri, "         STO");
			// Under version 2.5 the prefix STO completes to nothing.
			configuration(options("macrosZosVersion", "2.5"));
			assertEquals(List.of(), labels(uri, 0, 12));
			configuration(options());
			// Back on 3.2 from options(), STO completes to STORAGE.
			assertEquals(List.of("STORAGE"), labels(uri, 0, 12));
		}

		@Test
		void publishDiagnosticsOffClearsTheOpenDocuments() {
			String uri = uri("QUIET.asm");
			// The continuation warning is the only diagnostic.
			assertEquals(1, open(uri, continued("         MVC   A,"), "   B").size());
			int before = client.published(uri);
			configuration(options("publishDiagnostics", false));
			// One publish with an empty list is enough to see the clear.
			process.await(() -> client.published(uri) > before);
			assertEquals(List.of(), client.lastDiagnostics(uri));
			// Turns publishing back on for later tests.
			configuration(options());
		}

		/** Opens a document including a member, and returns it once its link is there. */
		String linked(String name, String member) {
			String uri = uri(name);
			// Registers the member before the open so the COPY can be fetched.
			client.member(member, uri(member + ".asm"), "X        DS    F\n");
			open(uri, "         COPY  " + member);
			// The link covers the member name from column 15, e.g. 15-19 for MEMZ.
			assertEquals(List.of(new DocumentLink(range(0, 15, 0, 15 + member.length()), uri(member + ".asm"))), links(uri));
			return uri;
		}

		@Test
		void didChangeConfigurationZappAndPropertyGroupDropTheFetchedMembers() {
			String zapp = linked("ZAPP.asm", "MEMZ");
			// A plain string as settings, not an options object.
			configuration("didChangeZapp");
			// Waits until the fetched member is dropped and the link disappears.
			process.await(() -> links(zapp).isEmpty());
			String group = linked("GROUP.asm", "MEMG");
			configuration("didChangePropertyGroup");
			process.await(() -> links(group).isEmpty());
		}

		@Test
		void didChangeWatchedFilesDropsDeletedAndReplacedMembers() {
			String deleted = linked("DELETED.asm", "MEMD");
			server.getWorkspaceService().didChangeWatchedFiles(new DidChangeWatchedFilesParams(
					List.of(new FileEvent(uri("MEMD.asm"), FileChangeType.Deleted))));
			process.await(() -> links(deleted).isEmpty());
			String created = linked("CREATED.asm", "MEMC");
			server.getWorkspaceService().didChangeWatchedFiles(new DidChangeWatchedFilesParams(
					List.of(new FileEvent(uri("other/MEMC.asm"), FileChangeType.Created))));
			process.await(() -> links(created).isEmpty());
		}

		@Test
		void shutdownAndExitEndTheProcess() throws Exception {
			// A separate server, so shutting it down leaves this group's server running.
			try (ServerProcess<LanguageServer> own = ServerProcess.start(APP, LanguageServer.class, new Client())) {
				InitializeParams params = new InitializeParams();
				params.setProcessId((int) ProcessHandle.current().pid());
				params.setClientInfo(new ClientInfo("test client", "1.0"));
				params.setCapabilities(new ClientCapabilities());
				// without initialization options the settings keep their defaults
				assertTrue(get(own.server().initialize(params)).getCapabilities().getFoldingRangeProvider().getLeft());
				assertNotNull(get(own.server().shutdown()));
				// After shutdown the process keeps running until exit.
				assertTrue(own.process().isAlive());
				own.server().exit();
				assertTrue(own.process().waitFor(Lsp.TIMEOUT_SECONDS, TimeUnit.SECONDS));
				// The process ends with exit code 0 within Lsp.TIMEOUT_SECONDS.
				assertEquals(0, own.process().exitValue());
			}
		}
	}

	// ---- an IDz client: maclibs are asked for per document ----

	@Nested
	@TestInstance(TestInstance.Lifecycle.PER_CLASS)
	class IDzClient extends Group {

		@Override
		String clientName() {
			// This client name selects the server's IDz behaviour.
			return HLASMConstants.IDZ_CLIENT_NAME;
		}

		@Override
		JsonObject options() {
			// No localMaclibs here; they arrive per document through maclibs/request.
			return json("{macrosZosVersion:'3.2', enabledCommercialFeatures:['AssemblerMacros'],"
					+ " customMacrosWarningsEnabled:true, workspaceDirectories:['" + ws.toUri() + "']}");
		}

		@Test
		void maclibsRequestBringsTheDocumentsLocalMacros() {
			// Set before the open, since the server asks for maclibs while validating.
			client.maclibsToSend = List.of("maclib");
			String uri = uri("IDZ.asm");
			List<Diagnostic> diagnostics = open(uri, "         MYMAC 1", "         FOO", continued("         MVC   A,"),
					"   B");
			// Exactly one maclibs request, for the opened document.
			assertEquals(List.of(uri), client.maclibRequests);
			assertEquals(List.of("Columns to the left of the continue column must be spaces.",
					"Macro FOO is not recognized and could not be found in MACLIB"),
					messages(diagnostics).stream().sorted().toList());
			// the macro is read from the maclib on disk
			assertTrue(hoverText(uri, 0, 10).startsWith("```hlasm\n&LBL     MYMAC &P1,&KEY=DEF"));
			// MYMAC is read from disk, so no document/request is made.
			assertEquals(List.of(), client.documentRequests);
			// no telemetry, progress or code actions for IDz
			assertEquals(List.of(), client.telemetry);
			assertEquals(List.of(), client.progress);
			// Even with the continuation diagnostic in the context, no code action is offered.
			assertEquals(List.of(), get(server.getTextDocumentService().codeAction(
					new CodeActionParams(doc(uri), range(3, 0, 3, 4), new CodeActionContext(diagnostics)))));
		}
	}
}
