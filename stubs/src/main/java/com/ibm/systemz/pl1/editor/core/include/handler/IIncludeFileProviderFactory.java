/*
 * Stand-in for a factory of include file providers, one per include directive.
 */
package com.ibm.systemz.pl1.editor.core.include.handler;

import com.ibm.systemz.pl1.editor.core.include.parser.Ast.IIncludeDirective;

import lpg.runtime.Monitor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public interface IIncludeFileProviderFactory {

	IIncludeFileProvider getIncludeFileProvider(IIncludeDirective stmt, IProject prj, IFile file, int copybookNum,
			Monitor m, int marginR);

	IIncludeFileProvider getIncludeFileProvider(IIncludeDirective stmt, IProject prj, IFile file, int copybookNum,
			Monitor m);
}
