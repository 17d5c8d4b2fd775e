/*
 * Runs the shared user-build metadata command for PL/I documents. The constructor builds an
 * anonymous base command whose hooks validate source and read parse controllers and versions
 * through the PL/I validator and document handler singletons. execCommand turns its first argument
 * into a URI, fetches that document and hands both to the base command. The id and title getters
 * delegate to that same instance.
 */
package com.ibm.wazi.lsp.pli.core.commands;

import com.ibm.wazi.lsp.common.core.commands.BaseUserBuildRunnerCommand;
import com.ibm.wazi.lsp.common.core.lsp.BuildFileMetadata;
import com.ibm.wazi.lsp.pli.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.pli.core.handlers.Validator;

import java.util.List;

import org.eclipse.jface.text.Document;

public class UserBuildRunnerCommand extends PliCommand implements BaseUserBuildRunnerCommand.IUserBuildRunner {

	private final BaseUserBuildRunnerCommand baseCommand;

	public UserBuildRunnerCommand() {
		this.baseCommand = new BaseUserBuildRunnerCommand() {
			@Override
			public String getCommandId() {
				return "userbuild.metadata";
			}

			@Override
			public String getCommandTitle() {
				return "PLI User Build Runner";
			}

			protected void validateDocument(String source, String uri, int documentVersion) {
				Validator.getInstance().validate(source, uri, null, documentVersion);
			}

			protected Object getParseControllerForUri(String uri) {
				return (Object) DocumentsHandler.getDocumentsHandler().getParseController(uri);
			}

			protected int getDocumentVersion(String uri) {
				return DocumentsHandler.getDocumentsHandler().getVersion(uri);
			}
		};
	}

	@Override
	public String getCommandId() {
		return baseCommand.getCommandId();
	}

	@Override
	public String getCommandTitle() {
		return baseCommand.getCommandTitle();
	}

	@Override
	public BuildFileMetadata execCommand(List<Object> arguments) {
		String uri = null;
		// With no arguments the URI stays null and is still passed on to the document lookup and
		// the base command.
		if (arguments != null && !arguments.isEmpty()) {
			uri = getUri(arguments.get(0).toString());
		}

		Document doc = DocumentsHandler.getDocumentsHandler().getDocument(uri);

		return baseCommand.execUserBuildCommand(uri, doc);
	}


}
