/*
 * Creates include providers that get include text through client document requests. The overload
 * that takes a right margin ignores marginR and delegates to the five-argument form.
 */
package com.ibm.wazi.lsp.pli.core.providers;

import com.ibm.systemz.pl1.editor.core.include.handler.IIncludeFileProvider;
import com.ibm.systemz.pl1.editor.core.include.handler.IIncludeFileProviderFactory;
import com.ibm.systemz.pl1.editor.core.include.parser.Ast.IIncludeDirective;

import lpg.runtime.Monitor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public class DocumentRequestIncludeProviderFactory implements IIncludeFileProviderFactory {

    @Override
    public IIncludeFileProvider getIncludeFileProvider(IIncludeDirective stmt, IProject prj, IFile file,
            int copybookNum, Monitor m, int marginR) {
        return this.getIncludeFileProvider(stmt, prj, file, copybookNum, m);
    }

    @Override
    public IIncludeFileProvider getIncludeFileProvider(IIncludeDirective stmt, IProject prj, IFile file,
            int copybookNum, Monitor m) {
        // Each call builds a new provider, whose constructor resolves the include at once and may
        // block on a client request.
        return new DocumentRequestIncludeProvider(stmt, prj, file, copybookNum, m);
    }

}
