/*
 * Stand-in for a quick fix: a title and its text edits, keyed by the URI of the file they change.
 */
package com.ibm.systemz.common.quickfix;

import java.util.List;
import java.util.Map;

public class QuickFix {

	private final String title;
	private final Map<String, List<Edit>> edits;

	public QuickFix(String title, Map<String, List<Edit>> edits) {
		this.title = title;
		this.edits = edits;
	}

	public String getTitle() {
		return title;
	}

	public Map<String, List<Edit>> getEdits() {
		return edits;
	}
}
