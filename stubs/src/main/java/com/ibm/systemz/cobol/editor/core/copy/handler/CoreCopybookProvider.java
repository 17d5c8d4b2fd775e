/*
 * Plain stand-in for the base of the copybook providers: it keeps the COPY statement, the
 * copybook's name and library (filled by its CopyStatementVisitor) and the REPLACING strings.
 * It reads no copybook itself.
 */
package com.ibm.systemz.cobol.editor.core.copy.handler;

import com.ibm.systemz.cobol.editor.core.copy.parser.Ast.CopyStatement;

import java.util.ArrayList;
import java.util.List;

import lpg.runtime.Monitor;

import org.eclipse.core.resources.IProject;

public class CoreCopybookProvider implements ICopybookProvider {

	protected CopyStatement copyStatement;
	protected Monitor monitor;
	protected boolean useCache;
	protected String copybookFileName;
	protected String library;
	protected List<String> replacementStrings = new ArrayList<>();
	protected List<String> leadingReplacementStrings = new ArrayList<>();
	protected List<String> trailingReplacementStrings = new ArrayList<>();

	public CoreCopybookProvider(CopyStatement stmt, Monitor monitor, Boolean useCache, int marginR) {
		this.copyStatement = stmt;
		this.monitor = monitor;
		this.useCache = Boolean.TRUE.equals(useCache);
	}

	public void setSourceProject(IProject project) {
	}

	@Override
	public char[] getInputChars() {
		return new char[0];
	}

	/**
	 * Reads the copybook name and library of a COPY statement into the provider.
	 */
	public static class CopyStatementVisitor {

		private final CoreCopybookProvider provider;

		public CopyStatementVisitor(CoreCopybookProvider provider) {
			this.provider = provider;
		}

		public void visit(CopyStatement statement) {
			provider.copybookFileName = statement.getName();
			provider.library = statement.getLibrary();
		}
	}
}
