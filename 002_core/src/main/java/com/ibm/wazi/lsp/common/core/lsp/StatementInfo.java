/*
 * Describes one immutable statement on a control-flow edge, serialised by Gson under the annotated
 * names. It holds a numeric type id with its type name, the line number, and flags for whether the
 * statement is conditional and whether it is in a copybook.
 */
package com.ibm.wazi.lsp.common.core.lsp;

import com.google.gson.annotations.SerializedName;

public class StatementInfo {
	@SerializedName("typeId")
	private final int typeId;
	@SerializedName("typeName")
	private final String typeName;
	@SerializedName("lineNumber")
	private final int lineNumber;
	@SerializedName("isConditional")
	private final boolean isConditional;
	@SerializedName("isInCopybook")
	private final boolean isInCopybook;

	public StatementInfo(int typeId, String typeName, int lineNumber, boolean isConditional, boolean isInCopybook) {
		this.typeId = typeId;
		this.typeName = typeName;
		this.lineNumber = lineNumber;
		this.isConditional = isConditional;
		this.isInCopybook = isInCopybook;
	}

	public int getTypeId() {
		return typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public boolean isConditional() {
		return isConditional;
	}

	public boolean isInCopybook() {
		return isInCopybook;
	}
}
