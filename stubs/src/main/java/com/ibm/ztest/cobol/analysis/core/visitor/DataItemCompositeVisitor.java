/*
 * Plain stand-in for the visitor that collects a program's data items, file entries and file
 * descriptions; it collects none.
 */
package com.ibm.ztest.cobol.analysis.core.visitor;

import com.ibm.systemz.cobol.editor.core.parser.Ast.AbstractVisitor;
import com.ibm.ztest.cobol.analysis.core.model.DataItem;
import com.ibm.ztest.cobol.analysis.core.model.FileDescriptionItem;
import com.ibm.ztest.cobol.analysis.core.model.FileEntryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Each getter returns the visitor's own list, not a copy; no visit method here adds to it.
 */
public class DataItemCompositeVisitor extends AbstractVisitor {

	private final List<DataItem> dataItems = new ArrayList<>();
	private final List<FileEntryItem> fileControlItems = new ArrayList<>();
	private final List<FileDescriptionItem> fileDescriptionItems = new ArrayList<>();

	@Override
	public void unimplementedVisitor(String s) {
	}

	public void postProcess() {
	}

	public List<DataItem> getDataItemList() {
		return dataItems;
	}

	public List<FileEntryItem> getFileControlItemList() {
		return fileControlItems;
	}

	public List<FileDescriptionItem> getFileDescriptionItemList() {
		return fileDescriptionItems;
	}
}
