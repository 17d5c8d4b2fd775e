package com.ibm.wazi.lsp.common.link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class RequestDocumentGraphTest {

	@Test
	void refusesIncludesThatCloseACycle() throws GraphCycleException {
		RequestDocumentGraph graph = new RequestDocumentGraph();
		graph.addVertex("a", true);
		graph.addVertex("b", false, "a");
		graph.addVertex("c", false, "b");

		assertThrows(GraphCycleException.class, () -> graph.addVertex("a", true, "c"));
		assertThrows(GraphCycleException.class, () -> graph.addVertex("b", false, "b"));
		// the refused edges were not added
		assertEquals(Set.of(), graph.getVertexOutEdges("c"));
		assertEquals(Set.of("c"), graph.getVertexOutEdges("b"));
	}

	@Test
	void removesDocumentsLeftIsolated() throws GraphCycleException {
		RequestDocumentGraph graph = new RequestDocumentGraph();
		graph.addVertex("a", true);
		graph.addVertex("d", true);
		graph.addVertex("b", false, "a");
		graph.addVertex("c", false, "b");
		graph.addVertex("shared", false, "b");
		graph.addVertex("shared", false, "d");
		graph.addVertex("open", true);
		graph.addVertex("open", false, "b");

		// a closed document that another one still includes stays
		assertEquals(List.of(), graph.remove("open", false));

		// dropping the include of b takes b and the closed documents only b included, but not the
		// one d includes as well
		List<String> removed = graph.syncEdges("a", Set.of("b"), Set.of());
		assertEquals(3, removed.size());
		assertTrue(removed.containsAll(List.of("b", "c", "open")));
		assertEquals(Set.of(), graph.getVertexOutEdges("a"));
		assertEquals(Set.of("shared"), graph.getVertexOutEdges("d"));

		// closing a document nobody includes removes it with its now isolated includes
		assertEquals(List.of("d", "shared"), graph.remove("d", false));
		assertEquals(List.of("a"), graph.remove("a", false));
	}
}
