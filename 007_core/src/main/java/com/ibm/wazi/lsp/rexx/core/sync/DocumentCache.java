package com.ibm.wazi.lsp.rexx.core.sync;

import com.ibm.wazi.lsp.common.link.GraphCycleException;
import com.ibm.wazi.lsp.common.link.RequestDocumentGraph;
import com.ibm.wazi.lsp.common.link.RequestDocumentMap;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentCancelChecker;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentParams;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentResponse;
import com.ibm.wazi.lsp.rexx.core.RexxLanguageServer;
import com.ibm.wazi.lsp.rexx.core.diagnostic.DiagnosticPublisher;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;
import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;

/**
 * Holds the text of open and requested documents by URI. It also keeps the map from library
 * request parameters to URIs, the graph of which document includes which, and the parse tree
 * cache. A document leaves the cache only when the graph reports it isolated, or through remove.
 */
public class DocumentCache {

	private static DocumentCache instance;
	private final ConcurrentHashMap<String, Document> documents;
	private final ParseTreeCache trees;
	private final RequestDocumentMap lookup;
	private final RequestDocumentGraph connections;
	private final Set<String> requestedLibraries;

	private static final String DOC_REQUEST_CANCEL_MESSAGE = "document/request has been canceled";

	private DocumentCache() {
		this.documents = new ConcurrentHashMap<>();
		this.lookup = new RequestDocumentMap();
		this.connections = new RequestDocumentGraph();
		this.trees = new ParseTreeCache();
		this.requestedLibraries = new HashSet<>();
	}

	/**
	 * Return the instance of the DocumentCache (there may only be one).
	 * 
	 * @return DocumentCache instance.
	 */
	public static DocumentCache getInstance() {
		if (instance == null) {
			instance = new DocumentCache();
		}

		return instance;
	}

	/**
	 * Return the document associated with the passed URI.
	 * 
	 * @param uri The URI of the document to return.
	 * @return The document associated with the passed URI, or null if the document
	 *         could not be found
	 */
	public Document get(String uri) {
		return this.documents.get(uri);
	}

	/**
	 * If the passed document object contains a cached copy of the document it has
	 * requested, the function will return the cached version (i.e. without making
	 * another request to the library service); else, it will request the relevant
	 * RREPLIB source and cache the result to be returned by subsequent
	 * function/document calls.
	 * 
	 * @param params The RREPLIB address on which to make the request.
	 * @return The URI associated with the requested document, or null if the
	 *         document could not be retrieved/cached
	 * @throws GraphCycleException
	 */
	public String get(RequestDocumentParams params, String parentUri, CancelChecker code) throws GraphCycleException {
		String includeUri;

		// Defaults to true so that a lookup hit is added to the graph as open. Only a fresh
		// response recomputes it.
		boolean isIncludeOpen = true;

		// The lookup is keyed by name and library alone, as didChangeWatchedFiles reads it back.
		RequestDocumentParams key = new RequestDocumentParams("", params.getName(), params.getLibrary());
		includeUri = this.lookup.get(key);

		/*
		 * If the document does not exist in the uri-document map, then request it and
		 * cache the local file system location of the requested library.
		 */
		if (includeUri == null) {
			RequestDocumentResponse include = RexxLanguageServer.getInstance().requestDocument(params, code);

			// A response whose text equals the cancel message counts as no document, so that
			// message is never cached as source.
			if (include == null || isDocRequestCanceled(include)) {
				return null;
			}

			TextDocumentItem item = include.getTextDocument();

			if (item != null) {

				if (code instanceof RequestDocumentCancelChecker) {
					((RequestDocumentCancelChecker) code).notifyResponseReceived();
				}

				includeUri = item.getUri();
				// If the include is already open, its edited text and version are kept and the
				// fetched copy is not stored.
				isIncludeOpen = this.documents.containsKey(includeUri);

				// The lookup entry is recorded even for an open document, so the same parameters
				// never trigger a second request.
				this.lookup.put(key, include);
				this.requestedLibraries.add(params.getLibrary());

				if (!isIncludeOpen) {
					this.documents.put(includeUri, new Document(item.getText()));
					this.trees.putVersion(includeUri, item.getVersion());
				}
			}
		}

		// The edge from parentUri is added both on a lookup hit and on a fresh fetch.
		if (includeUri != null) {
			(this.connections).addVertex(includeUri, isIncludeOpen, parentUri);
		}

		return includeUri;
	}

	/**
	 * Return the parse tree associated with the passed URI. If the tree is not
	 * obtainable or no longer current, the function will return null.
	 * 
	 * @param uri The URI of the parse tree to return.
	 * @return The parse tree associated with the passed URI, or null if the tree
	 *         could not be found
	 */
	public ParseTree getTree(String uri, CancelChecker code) {
		return trees.get(uri, code);
	}

	/**
	 * Return the {@link CommonTokenStream token stream} associated with the passed
	 * URI, or null if there is none.
	 * 
	 * @param uri The URI of the token stream to return.
	 * @return The {@link CommonTokenStream token stream} associated with the passed
	 *         URI, or null if the token stream could not be found
	 */
	public CommonTokenStream getTokens(String uri) {
		return trees.getTokens(uri);
	}

	public ParseTreeCache getTrees() {
		return trees;
	}

	public Integer getTreeVersion(String uri) {
		return trees.getVersion(uri);
	}

	public boolean containsTree(String uri) {
		return trees.contains(uri);
	}

	/**
	 * Process a document opening. This includes caching the new document, as well
	 * as adding a vertex in the library connection graph associated with the new
	 * document.
	 * 
	 * @param uri      The URI of the document to open.
	 * @param document The document object to open.
	 */
	public void open(String uri, Document document, Integer version) {
		// The vertex is marked open before the text is cached.
		connections.addVertex(uri, true);

		documents.put(uri, document);
		trees.putVersion(uri, version);
	}

	public void change(String uri, Document document, Integer version) {
		documents.put(uri, document);
		// The version must be stored before the removal starts, because the removal is cancelled
		// once the stored version passes this one.
		trees.putVersion(uri, version);
		trees.remove(uri, version);
	}

	/**
	 * Process a document closing. The document is removed from the connection
	 * graph, and every document left isolated by that removal is dropped from the
	 * cache.
	 * 
	 * @param uri The URI of the document to close.
	 */
	public void close(String uri) {
		// Only vertices that the graph reports as isolated are purged. A closed document still
		// included elsewhere stays cached.
		closeIsolatedVertices(connections.remove(uri, false));
	}

	public Set<String> getLinks(String uri) {
		return connections.getVertexOutEdges(uri);
	}

	public void syncLinks(String uri, Set<String> previousLinks, Set<String> currentLinks) {
		closeIsolatedVertices(connections.syncEdges(uri, previousLinks, currentLinks));
	}

	/**
	 * Remove the first cached document whose URI matches or contains the passed
	 * URI.
	 * 
	 * @param uri The URI of the document to remove.
	 */
	public void remove(String uri) {
		String uriPathFromCache = documents.searchKeys(0, key -> {

			String path = null;

			if (key.contains(uri) || key.equals(uri)) {
				path = key;
			}

			return path;
		});

		if (uriPathFromCache == null) {
			return;
		}

		for (Map.Entry<String, Document> entry : documents.entrySet()) {
			String entryUri = entry.getKey();

			// Only the first match in iteration order is removed.
			if (entryUri.equals(uri) || entryUri.contains(uri)) {
				lookup.remove(entryUri);
				documents.remove(entryUri);
				connections.remove(entryUri, false);
				trees.remove(entryUri);

				break;
			}
		}
	}

	/**
	 * Clear the library lookup cache.
	 */
	public void clearCache() {
		// Documents, trees and the graph are kept. Only the next get for the same parameters
		// requests the library again.
		this.lookup.clear();
	}

	public String getCachedUri(RequestDocumentParams params) {
		return lookup.get(params);
	}

	public Set<String> getRequestedLibraries() {
		return requestedLibraries;
	}

	private void closeIsolatedVertices(List<String> isolatedVertices) {
		for (String isolatedVertex : isolatedVertices) {
			documents.remove(isolatedVertex);
			// Once the version is gone, a parse still queued for this URI sees a null version and
			// skips.
			trees.removeVersion(isolatedVertex);
			trees.remove(isolatedVertex);
			lookup.remove(isolatedVertex);

			// Empty diagnostics clear any markers the client still shows for the dropped document.
			DiagnosticPublisher.getInstance().publishEmptyDiagnostics(isolatedVertex);
		}
	}

	private boolean isDocRequestCanceled(RequestDocumentResponse include) {

		// A response without a text document is not treated as a cancellation.
		if (include.getTextDocument() != null) {
			return include.getTextDocument().getText().equals(DOC_REQUEST_CANCEL_MESSAGE);
		} else {
			return false;
		}
	}
}
