/*
 * Builds the "userbuild.metadata" response for the document named by the first argument. It waits
 * for the document's last good AST, lists the document's copy members and the parents of its
 * custom macros as dependencies, and copies the AST's embedded-language flags. The dependency
 * array (possibly empty) and schema version 1.0 are set even when there is no URI or no AST.
 */
package com.ibm.wazi.lsp.hlasm.core.commands;

import com.ibm.wazi.lsp.common.core.Utils;
import com.ibm.wazi.lsp.common.core.lsp.BuildFileMetadata;
import com.ibm.wazi.lsp.hlasm.core.HLASMCommand;
import com.ibm.wazi.lsp.hlasm.core.handlers.ASTCache;
import com.ibm.wazi.lsp.hlasm.core.parser.AST;
import com.ibm.wazi.lsp.hlasm.core.parser.ASTOperand;

import java.util.ArrayList;
import java.util.List;

public class UserBuildRunnerCommand extends HLASMCommand {
	
	@Override
	public String getCommandId() {
		return "userbuild.metadata"; //$NON-NLS-1$
	}

	public String getCommandTitle() {
		return "HLASM User Build Runner"; //$NON-NLS-1$
	}
		
	@Override
	public BuildFileMetadata execCommand(List<Object> args) {
		String uri = null;
		if (args != null && !args.isEmpty()) {
			uri = Utils.stripQuotes(args.get(0).toString());
		}

        BuildFileMetadata response = new BuildFileMetadata();
		List<String> dependenciesList = new ArrayList<>();

		// Collect the copy members and custom macros the given file depends on.
		if (uri != null) {
			AST ast = ASTCache.awaitLastGoodAST(uri);
			if (ast != null) {
			    // Copy member names are taken from the operand text as written in the source.
			    for(ASTOperand operand : ast.getCopySet()) {
			        String name = operand.text();
			        dependenciesList.add(name);
			    }

			    if(ast.getCtx().getMacroMap() != null) {
			    	// The list is not deduplicated. For example, two custom macros from one parent
			    	// add that parent twice.
			    	ast.getCtx().getMacroMap().entrySet().forEach(entry -> {
			    		if(entry.getValue().isCustomMacro()){
			    			dependenciesList.add(entry.getValue().getMacroParent());
			    		}
			    	});
			    }
			    
			    response.setFileName(Utils.extractFileName(uri));
			    response.setIsSQL(ast.containsSQL());
			    response.setIsCICS(ast.containsCICS());
			    response.setIsDLI(ast.containsDLI());
			    // As in the embedded-language command, MQ is reported as false rather than
			    // detected.
			    response.setIsMQ(false);
			}
		}
	    
	    String[] dependenciesArray = dependenciesList.toArray(new String[0]);
		response.setDependencies(dependenciesArray);
		response.setSchemaVersion(1.0);

		return response;
	}
}
