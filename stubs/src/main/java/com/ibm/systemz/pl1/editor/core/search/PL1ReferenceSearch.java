/*
 * Plain stand-in for the PL/I reference search (the occurrences of the declaration of a node in
 * an AST): it finds no occurrence.
 */
package com.ibm.systemz.pl1.editor.core.search;

import java.lang.ref.WeakReference;

import lpg.runtime.IAst;

import org.eclipse.core.runtime.IProgressMonitor;

public class PL1ReferenceSearch {

	public PL1ReferenceSearch(WeakReference<IAst> selectedNode) {
	}

	public PL1OccurrenceMatch[] run(IProgressMonitor monitor, IAst astRoot) {
		return new PL1OccurrenceMatch[0];
	}
}
