/*
 * Keeps the diagnostics of each document URI in a process-wide singleton and sends them to the
 * client through RexxLanguageServer. Callers save diagnostics per URI, then publish; clearing
 * followed by publishing sends an empty list. Every method locks the instance, and the nested
 * calls from publishEmptyDiagnostics and clearAllDiagnostics re-enter that same lock.
 */
package com.ibm.wazi.lsp.rexx.core.diagnostic;

import com.ibm.wazi.lsp.rexx.core.RexxLanguageServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.PublishDiagnosticsParams;

public class DiagnosticPublisher {
    private static DiagnosticPublisher instance = null;

    /**
     * A set per URI, so saving an equal diagnostic twice keeps one copy.
     */
    private final Map<String, Set<Diagnostic>> diagnostics = new HashMap<>();

    private DiagnosticPublisher() {
	}

	public static synchronized DiagnosticPublisher getInstance() {
		if (instance == null) {
			instance = new DiagnosticPublisher();
		}
		return instance;
	}

	public synchronized void publishDiagnostics(String uri) {
		diagnostics.putIfAbsent(uri, new HashSet<>());

		// An unknown URI gets an empty set first, so it publishes an empty list; copying keeps
		// later saves out of the params already sent.
		List<Diagnostic> documentDiagnostics = new ArrayList<>(diagnostics.get(uri));

		PublishDiagnosticsParams params = new PublishDiagnosticsParams(uri, documentDiagnostics);

		RexxLanguageServer.getInstance().publishDiagnostics(params);
	}

	public synchronized void publishEmptyDiagnostics(String uri) {
		clearDiagnostics(uri);
		publishDiagnostics(uri);
	}

	public synchronized void saveDiagnostic(String uri, Diagnostic diagnostic) {
		diagnostics.putIfAbsent(uri, new HashSet<>());

		Set<Diagnostic> current = diagnostics.get(uri);

		if (!current.contains(diagnostic)) {
			current.add(diagnostic);
		}
	}

	public synchronized void clearDiagnostics(String uri) {
		if (diagnostics.containsKey(uri)) {
			diagnostics.get(uri).clear();
		}
	}

	public synchronized void clearAllDiagnostics() {
		for (Set<Diagnostic> diagnostic : diagnostics.values()) {
			diagnostic.clear();
		}

		// Entries stay in the map, so each known URI is re-sent with an empty list.
		for (String uri : diagnostics.keySet()) {
			publishDiagnostics(uri);
		}
	}

	public static String createErrorMessage(String tokenText) {
        return String.format("Unexpected or missing characters at token: %s", tokenText);
    }
}
