package com.ibm.wazi.lsp.runtime;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.MessageActionItem;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.ShowMessageRequestParams;
import org.eclipse.lsp4j.services.LanguageClient;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The part of the tests' clients that is the same for every server: records the telemetry events and the
 * diagnostics published for each document, and leaves the messages for the user unanswered. Each test's
 * client extends it with the answers to its language's own requests.
 */
class RecordingClient implements LanguageClient {
	final List<JsonObject> telemetry = new CopyOnWriteArrayList<>();
	/** The diagnostics published for each document, in the order they came. */
	final Map<String, List<List<Diagnostic>>> diagnostics = new ConcurrentHashMap<>();

	@Override
	public void telemetryEvent(Object object) {
		telemetry.add(JsonParser.parseString(new Gson().toJson(object)).getAsJsonObject());
	}

	@Override
	public void publishDiagnostics(PublishDiagnosticsParams params) {
		diagnostics.computeIfAbsent(params.getUri(), k -> new CopyOnWriteArrayList<>()).add(params.getDiagnostics());
	}

	@Override
	public void showMessage(MessageParams messageParams) {
	}

	@Override
	public CompletableFuture<MessageActionItem> showMessageRequest(ShowMessageRequestParams requestParams) {
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public void logMessage(MessageParams message) {
	}

	/** How many times diagnostics were published for the document. */
	int published(String uri) {
		return diagnostics.getOrDefault(uri, List.of()).size();
	}

	/** The diagnostics published last for the document. */
	List<Diagnostic> lastDiagnostics(String uri) {
		List<List<Diagnostic>> all = diagnostics.get(uri);
		return all.get(all.size() - 1);
	}

	/** Whether diagnostics that match were published for the document after the first {@code seen} ones. */
	boolean publishedSince(String uri, int seen, Predicate<List<Diagnostic>> matches) {
		return diagnostics.getOrDefault(uri, List.of()).stream().skip(seen).anyMatch(matches);
	}

	/** Whether a telemetry event of that name came. */
	boolean telemetryNamed(String name) {
		return telemetry.stream().anyMatch(t -> t.get("name").getAsString().equals(name));
	}
}
