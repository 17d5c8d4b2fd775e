package com.ibm.wazi.lsp.runtime;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** Helpers the servers' tests share. */
final class Lsp {

	/** How long a test waits for an answer, a condition or the end of a process. */
	static final long TIMEOUT_SECONDS = 30;

	private Lsp() {
	}

	/** The answer, waited for; an error or a timeout fails the test. */
	static <T> T get(CompletableFuture<T> future) {
		try {
			return future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A JSON object from lenient text, e.g. {name:'value'}. */
	static JsonObject json(String text) {
		return JsonParser.parseString(text).getAsJsonObject();
	}

	static Range range(int line, int start, int endLine, int end) {
		return new Range(new Position(line, start), new Position(endLine, end));
	}

	/** Semantic tokens' data (five relative numbers a token) as line:character:length type, one a token. */
	static List<String> tokens(List<Integer> data, List<String> types) {
		List<String> tokens = new ArrayList<>();
		int line = 0;
		int character = 0;
		for (int i = 0; i < data.size(); i += 5) {
			character = data.get(i) == 0 ? character + data.get(i + 1) : data.get(i + 1);
			line += data.get(i);
			tokens.add(line + ":" + character + ":" + data.get(i + 2) + " " + types.get(data.get(i + 3)));
		}
		return tokens;
	}
}
