package com.ibm.wazi.lsp.common.link;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Directed graph of documents by URI, with an edge from each document to each document it
 * includes. A vertex is open while the client has the document open. The graph stays acyclic: an
 * include that would close a cycle is refused. A vertex that is neither open nor included by any
 * document is isolated and leaves the graph; the methods that remove edges or vertices return the
 * URIs that left, so that the caller can drop their cached state.
 */
public class RequestDocumentGraph {

	private final Map<String, Boolean> open = new HashMap<>();
	private final Map<String, Set<String>> outEdges = new HashMap<>();
	private final Map<String, Set<String>> inEdges = new HashMap<>();

	/**
	 * Adds a document, or marks a known one open when isOpen is true.
	 */
	public synchronized void addVertex(String uri, boolean isOpen) {
		if (!open.containsKey(uri)) {
			putVertex(uri, isOpen);
		} else if (isOpen) {
			open.put(uri, true);
		}
	}

	/**
	 * Adds the edge parentUri includes uri, adding either document if unknown; isOpen applies only
	 * to a document that was unknown.
	 *
	 * @throws GraphCycleException if uri is parentUri or already includes it, directly or not
	 */
	public synchronized void addVertex(String uri, boolean isOpen, String parentUri) throws GraphCycleException {
		if (!open.containsKey(uri)) {
			putVertex(uri, isOpen);
		}
		if (!open.containsKey(parentUri)) {
			putVertex(parentUri, false);
		}
		if (reaches(uri, parentUri)) {
			throw new GraphCycleException("Including " + uri + " in " + parentUri + " creates an include cycle."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		outEdges.get(parentUri).add(uri);
		inEdges.get(uri).add(parentUri);
	}

	/**
	 * Marks the document closed and removes it when no document includes it, or always when force
	 * is true; documents left isolated by that go as well.
	 *
	 * @return the URIs removed from the graph
	 */
	public synchronized List<String> remove(String uri, boolean force) {
		List<String> removed = new ArrayList<>();
		if (open.containsKey(uri)) {
			open.put(uri, false);
			if (force || inEdges.get(uri).isEmpty()) {
				removeVertex(uri, removed);
			}
		}
		return removed;
	}

	/**
	 * @return a copy of the URIs the document includes; empty for an unknown document
	 */
	public synchronized Set<String> getVertexOutEdges(String uri) {
		Set<String> edges = outEdges.get(uri);
		return edges == null ? new HashSet<>() : new HashSet<>(edges);
	}

	/**
	 * Removes the edges from uri to the previous links that are no longer current links (current
	 * links are added by {@link #addVertex(String, boolean, String)}).
	 *
	 * @return the URIs left isolated and removed from the graph
	 */
	public synchronized List<String> syncEdges(String uri, Set<String> previousLinks, Set<String> currentLinks) {
		List<String> removed = new ArrayList<>();
		Set<String> edges = outEdges.get(uri);
		for (String link : previousLinks) {
			if (edges != null && !currentLinks.contains(link) && edges.remove(link)) {
				unlink(uri, link, removed);
			}
		}
		return removed;
	}

	private void putVertex(String uri, boolean isOpen) {
		open.put(uri, isOpen);
		outEdges.put(uri, new HashSet<>());
		inEdges.put(uri, new HashSet<>());
	}

	/**
	 * Drops parent from the includers of child, and child with it when child is left isolated.
	 */
	private void unlink(String parent, String child, List<String> removed) {
		Set<String> includers = inEdges.get(child);
		includers.remove(parent);
		if (includers.isEmpty() && !open.get(child)) {
			removeVertex(child, removed);
		}
	}

	private void removeVertex(String uri, List<String> removed) {
		removed.add(uri);
		open.remove(uri);
		for (String parent : inEdges.remove(uri)) {
			outEdges.get(parent).remove(uri);
		}
		for (String child : outEdges.remove(uri)) {
			unlink(uri, child, removed);
		}
	}

	/**
	 * @return true if to is from or can be reached from it along the edges
	 */
	private boolean reaches(String from, String to) {
		Set<String> seen = new HashSet<>();
		Deque<String> pending = new ArrayDeque<>();
		pending.push(from);
		while (!pending.isEmpty()) {
			String uri = pending.pop();
			if (uri.equals(to)) {
				return true;
			}
			if (seen.add(uri)) {
				pending.addAll(outEdges.get(uri));
			}
		}
		return false;
	}
}
