/*
 * Finds the I/O points of a COBOL program and returns them as a JSON array string. It waits for
 * the document's AST and takes the first program of its compilation unit. A
 * ProgramNameInfoProvider built from that program supplies the call identifier, CICS and DLI
 * settings to an IOPointsVisitor, which walks the program and collects the list. Every failure
 * path returns null.
 */
package com.ibm.wazi.lsp.cobol.core.commands;

import com.google.gson.Gson;
import com.ibm.systemz.cobol.editor.core.parser.Ast.ASTNode;
import com.ibm.systemz.cobol.editor.core.parser.Ast.CobolSourceProgram;
import com.ibm.systemz.cobol.editor.core.parser.Ast.CobolSourceProgramList;
import com.ibm.systemz.cobol.editor.core.parser.Ast.CompilationUnit;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.ztest.cobol.analysis.core.name.provider.ProgramNameInfoProvider;
import com.ibm.ztest.cobol.analysis.core.visitor.IOPointsVisitor;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class GetIOPointsCommand extends CobolCommand {

	public GetIOPointsCommand() {
	}

	@Override
	public String getCommandId() {
		return "cobol.get.iopoints";
	}

	@Override
	public String getCommandTitle() {
		return "get COBOL IO Points";
	}

	@SuppressWarnings("unused")
	@Override
	public String execCommand(List<Object> args) {
		String uri = getUri(args.get(0).toString());
		Future<ASTNode> future =getAst(uri);
		if (future == null) {
			return null;
		}

		try {
			// Waits at most five seconds for parsing; a slower parse raises TimeoutException,
			// which is logged and ends in null.
			ASTNode astNode = future.get(5, TimeUnit.SECONDS);

			if (!(astNode instanceof CompilationUnit)) {
				return null;
			}
			assert (astNode instanceof CompilationUnit);
			CobolSourceProgramList node = ((CompilationUnit) astNode).getCobolSourceProgramList();

			// Only the first program is analysed; further programs in the list are not visited.
			CobolSourceProgram program = node.getCobolSourceProgramAt(0);
			ProgramNameInfoProvider programNameResolver = new ProgramNameInfoProvider(program);
			IOPointsVisitor ioPointsVisitor = new IOPointsVisitor(programNameResolver.getCallIdentifierInfo(),
					programNameResolver.getCicsStatementSetting(), programNameResolver.getDliCommandInfo());

			program.accept(ioPointsVisitor);

			Gson gson = new Gson();
			return gson.toJson(ioPointsVisitor.getIOPointList());

		} catch (TimeoutException e) {
			LanguageServerPlugin.logException(e.getMessage(), e);
		} catch (ExecutionException e) {
			LanguageServerPlugin.logException(e.getMessage(), e);
		} catch (InterruptedException e) {
			LanguageServerPlugin.logException(e.getMessage(), e);
			// Restores the interrupt flag so callers up the stack can still see the interruption.
			Thread.currentThread().interrupt();
		}

		return null;
	}
	
}
