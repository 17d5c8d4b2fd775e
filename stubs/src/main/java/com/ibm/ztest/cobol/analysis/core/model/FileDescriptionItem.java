/*
 * Plain stand-in for a file description entry (FD) found by the data item analysis; the stand-in
 * analysis finds none.
 */
package com.ibm.ztest.cobol.analysis.core.model;

import com.ibm.systemz.cobol.editor.core.parser.Ast.IDataDescriptionEntry;

import java.util.List;

public class FileDescriptionItem {

	/** The RECORD clause of the entry. */
	public static class RecordClause {
	}

	public Object getNode() {
		return null;
	}

	public String getUniqueId() {
		return null;
	}

	public String getFileName() {
		return null;
	}

	public RecordClause getRecordClause() {
		return null;
	}

	public String getRecordingMode() {
		return null;
	}

	public List<IDataDescriptionEntry> getFileLayouts() {
		return null;
	}
}
