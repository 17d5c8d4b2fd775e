package com.ibm.wazi.lsp.pli.core.feature.controlflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ibm.systemz.common.analysis.core.ICFArcAdapter;
import com.ibm.systemz.common.analysis.core.ICFNodeAdapter;
import com.ibm.systemz.pl1.analysis.core.controlflow.CFNode;
import com.ibm.systemz.pl1.analysis.core.controlflow.NodeType;
import com.ibm.systemz.pl1.editor.core.parser.Ast.ASTNode;
import com.ibm.systemz.pl1.editor.core.parser.Ast.DoBlock;
import com.ibm.systemz.pl1.editor.core.parser.Ast.Pl1SourceProgram;
import com.ibm.systemz.pl1.editor.core.parser.Ast.Pl1SourceProgramList;
import com.ibm.systemz.pl1.editor.core.parser.Ast.ProcedureBlock;
import com.ibm.systemz.pl1.editor.core.parser.Ast.StructureNodeList;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import lpg.runtime.IToken;
import lpg.runtime.LexStream;
import lpg.runtime.PrsStream;
import lpg.runtime.Token;

import org.junit.jupiter.api.Test;

/**
 * How the control flow command shapes the graph of the analysis into its JSON result. The analysis
 * itself is a stand-in that finds no graph, so the graph is given here as the analysis hands it
 * over.
 */
class BasicProgramControlFlowBuilderTest {

	private static final String URI = "file:///ws/PROG.pli";

	private static final String SOURCE = String.join("\n",
			" MAIN: PROC OPTIONS(MAIN);", // line 1
			"   X = 1;", // line 2
			"   CALL SUB;", // line 3
			" SUB: PROC;", // line 4
			"   Y = 2;", // line 5
			" END SUB;", // line 6
			" END MAIN;", ""); // line 7

	private final PrsStream stream = new PrsStream(new LexStream(SOURCE.toCharArray(), URI));

	/** A token on the given line (1-based). */
	private IToken token(int line) {
		return new Token(stream, stream.getILexStream().getLineOffset(line - 1) + 1, stream.getILexStream().getLineOffset(line - 1) + 2, 0);
	}

	/** A one-line statement of a block's contents. */
	private ASTNode statement(int line) {
		return new DoBlock(token(line), token(line), null);
	}

	private static ICFArcAdapter arc(ICFNodeAdapter source, ICFNodeAdapter target, int callSiteType, int line) {
		return (ICFArcAdapter) Proxy.newProxyInstance(ICFArcAdapter.class.getClassLoader(),
				new Class<?>[] { ICFArcAdapter.class }, (proxy, method, args) -> switch (method.getName()) {
				case "getSource" -> source;
				case "getTarget" -> target;
				case "getCallSiteType" -> callSiteType;
				case "getLineNumber" -> line;
				default -> null;
				});
	}

	private static JsonObject shape(List<ICFNodeAdapter> nodes, List<ICFArcAdapter> arcs) throws Exception {
		Method create = BasicProgramControlFlowBuilder.class.getDeclaredMethod("createControlFlowResult",
				String.class, List.class, List.class);
		create.setAccessible(true);
		return new Gson().toJsonTree(create.invoke(null, URI, nodes, arcs)).getAsJsonObject();
	}

	private static JsonObject node(JsonObject result, int index) {
		return result.getAsJsonArray("nodes").get(index).getAsJsonObject();
	}

	@Test
	void arcsBecomeDescendantsAndEdgeStylesAndOnlyUntargetedNodesAreEntries() throws Exception {
		CFNode main = new CFNode("MAIN", NodeType.PROGRAM, null);
		CFNode sub = new CFNode("SUB", NodeType.PROCEDURE, null);
		CFNode label = new CFNode("L1", NodeType.LABEL, null);
		JsonObject result = shape(List.of(main, sub, label), List.of(
				arc(main, sub, 8, 3), arc(main, sub, 8 | 1, 9), // a second arc to SUB: one descendant, last style
				arc(main, label, 1, 4), arc(sub, label, 2, 5)));
		JsonObject m = node(result, 0);
		JsonObject s = node(result, 1);
		JsonObject l = node(result, 2);
		String subId = s.get("id").getAsString();
		String labelId = l.get("id").getAsString();

		assertEquals("MAIN", m.get("name").getAsString());
		assertEquals(URI, m.get("uri").getAsString());
		assertTrue(m.get("entry_node").getAsBoolean());
		assertFalse(s.get("entry_node").getAsBoolean());
		assertFalse(l.get("entry_node").getAsBoolean());
		assertFalse(m.get("exit_node").getAsBoolean());
		assertEquals(2, m.getAsJsonArray("descendants").size());
		assertEquals("[\"" + labelId + "\"]", s.getAsJsonArray("descendants").toString());
		assertEquals(0, l.getAsJsonArray("descendants").size());
		assertFalse(l.has("edge_styles"));

		// CALL wins over CONDITIONAL; CONDITIONAL and LOOP are branches
		JsonObject toSub = m.getAsJsonObject("edge_styles").getAsJsonObject(subId).getAsJsonArray("statements")
				.get(0).getAsJsonObject();
		assertEquals("CALL", toSub.get("typeName").getAsString());
		assertEquals(9, toSub.get("lineNumber").getAsInt());
		assertTrue(toSub.get("isConditional").getAsBoolean());
		JsonObject toLabel = m.getAsJsonObject("edge_styles").getAsJsonObject(labelId).getAsJsonArray("statements")
				.get(0).getAsJsonObject();
		assertEquals("CONDITIONAL", toLabel.get("typeName").getAsString());
		JsonArray loop = s.getAsJsonObject("edge_styles").getAsJsonObject(labelId).getAsJsonArray("statements");
		assertEquals("LOOP", loop.get(0).getAsJsonObject().get("typeName").getAsString());
		assertTrue(loop.get(0).getAsJsonObject().get("isConditional").getAsBoolean());
		assertEquals(1, s.getAsJsonObject("edge_styles").size());

		assertEquals("PROGRAM", m.get("type").getAsString());
		assertEquals("PROCEDURE", s.get("type").getAsString());
		assertEquals("LABEL", l.get("type").getAsString());
	}

	@Test
	void nodeLinesComeFromTheTargetAndAProgramEndsBeforeItsFirstNestedProcedure() throws Exception {
		ProcedureBlock sub = new ProcedureBlock(token(4), token(6), null);
		ProcedureBlock main = new ProcedureBlock(token(1), token(7),
				new StructureNodeList(token(2), token(6), List.of(statement(2), statement(3), sub)));
		Pl1SourceProgramList program = new Pl1SourceProgramList(token(1), token(7),
				List.of(new Pl1SourceProgram(token(1), token(7), main)));

		JsonObject result = shape(List.of(new CFNode("PROG", NodeType.PROGRAM, program),
				new CFNode("SUB", NodeType.PROCEDURE, sub), new CFNode("L", NodeType.LABEL, null)), List.of());
		assertEquals(1, node(result, 0).get("start_line").getAsInt());
		assertEquals(3, node(result, 0).get("end_line").getAsInt());
		assertEquals(4, node(result, 1).get("start_line").getAsInt());
		assertEquals(6, node(result, 1).get("end_line").getAsInt());
		// no target: the first line
		assertEquals(1, node(result, 2).get("start_line").getAsInt());
		assertEquals(1, node(result, 2).get("end_line").getAsInt());
		// every node without an incoming arc is an entry
		assertTrue(node(result, 2).get("entry_node").getAsBoolean());
	}
}
