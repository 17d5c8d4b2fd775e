/*
 * Plain stand-in for a factory of copybook providers, contributed by a plug-in: it says how well
 * it serves a source and makes the provider of a COPY statement.
 */
package com.ibm.systemz.cobol.editor.core.copy.handler;

import com.ibm.systemz.cobol.editor.core.copy.parser.Ast.CopyStatement;

import lpg.runtime.Monitor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public interface ICopybookProviderFactory {

	int supportLevel(IProject sourceProject, IFile sourceFile);

	ICopybookProvider getCopybookProvider(CopyStatement stmt, IProject sourceProject, IFile sourceFile,
			Monitor monitor, boolean useCache, int marginR);
}
