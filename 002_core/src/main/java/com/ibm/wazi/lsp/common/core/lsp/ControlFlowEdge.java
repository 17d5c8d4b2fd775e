/*
 * Models an immutable control-flow graph edge that carries the statements along it, serialised
 * with Gson under the annotated JSON names. forCobol records the fall-through and multi-path
 * flags, while forPli leaves both null. The two flag getters turn a null flag into false, so
 * callers need no null checks.
 */
package com.ibm.wazi.lsp.common.core.lsp;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ControlFlowEdge {
	@SerializedName("isFallThrough")
	private final Boolean isFallThrough;
	@SerializedName("isMultiPath")
	private final Boolean isMultiPath;
	@SerializedName("statements")
	private final List<StatementInfo> statements;

	private ControlFlowEdge(Boolean isFallThrough, Boolean isMultiPath, List<StatementInfo> statements) {
		this.isFallThrough = isFallThrough;
		this.isMultiPath = isMultiPath;
		this.statements = statements;
	}

	public static ControlFlowEdge forCobol(Boolean isFallThrough, Boolean isMultiPath,
			List<StatementInfo> statements) {
		return new ControlFlowEdge(isFallThrough, isMultiPath, statements);
	}

	public static ControlFlowEdge forPli(List<StatementInfo> statements) {
		return new ControlFlowEdge(null, null, statements);
	}

	public boolean isFallThrough() {
		return Boolean.TRUE.equals(isFallThrough);
	}

	public boolean isMultiPath() {
		return Boolean.TRUE.equals(isMultiPath);
	}

	public List<StatementInfo> getStatements() {
		return statements;
	}
}
