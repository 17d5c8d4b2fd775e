/*
 * Plain stand-in for a file control entry (SELECT ... ASSIGN ...) found by the data item analysis;
 * the stand-in analysis finds none.
 */
package com.ibm.ztest.cobol.analysis.core.model;

import java.util.List;

public class FileEntryItem {

	/** The SELECT clause of the entry. */
	public static class SelectClause {
	}

	public Object getNode() {
		return null;
	}

	public String getUniqueId() {
		return null;
	}

	public SelectClause getSelect() {
		return null;
	}

	public List<String> getAssignTo() {
		return null;
	}

	public String getOrganization() {
		return null;
	}

	public List<String> getFileStatus() {
		return null;
	}

	public String getAccessMode() {
		return null;
	}
}
