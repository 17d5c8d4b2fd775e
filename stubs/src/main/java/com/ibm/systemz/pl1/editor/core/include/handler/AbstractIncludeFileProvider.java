/*
 * Stand-in for the base of the include file providers: it keeps the include directive, the
 * monitor and the include's name and library, which the subclasses fill in and read.
 */
package com.ibm.systemz.pl1.editor.core.include.handler;

import com.ibm.systemz.pl1.editor.core.include.parser.Ast.IIncludeDirective;

import lpg.runtime.Monitor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public abstract class AbstractIncludeFileProvider implements IIncludeFileProvider {

	protected String includeFileName;
	protected String library;
	protected IIncludeDirective includeStatement;
	protected Monitor monitor;
	protected boolean useCache = true;

	protected AbstractIncludeFileProvider(IIncludeDirective stmt, IProject prj, IFile file, int copybookNum,
			Monitor m) {
		this.includeStatement = stmt;
		this.monitor = m;
	}

	protected abstract void initialize();

	protected abstract void findCopybook();

	public abstract char[] getInputChars();

	public abstract String getIncludeFileName();

	public abstract String getIncludeFilePath();

	public abstract String getLibrary();
}
