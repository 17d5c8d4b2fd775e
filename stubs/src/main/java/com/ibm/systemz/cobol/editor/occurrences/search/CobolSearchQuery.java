/*
 * Plain stand-in for the search of a COBOL word's occurrences in a tree: it finds none.
 */
package com.ibm.systemz.cobol.editor.occurrences.search;

import lpg.runtime.IAst;

import org.eclipse.core.runtime.IProgressMonitor;

public class CobolSearchQuery {

	public CobolSearchQuery(IAst selectedNode) {
	}

	public SearchMatch[] search(IAst root, IProgressMonitor monitor) {
		return new SearchMatch[0];
	}
}
