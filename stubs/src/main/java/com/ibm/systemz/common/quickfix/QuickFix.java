/*
 * Stand-in for a quick fix: a title and its text edits, keyed by the URI of the file they change.
 * No quick-fix generator is registered, so nothing creates one and the getters give null.
 */
package com.ibm.systemz.common.quickfix;

import java.util.List;
import java.util.Map;

public class QuickFix {

	public String getTitle() {
		return null;
	}

	public Map<String, List<Edit>> getEdits() {
		return null;
	}
}
