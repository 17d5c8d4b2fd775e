/*
 * Exposes the shared user-build runner as a COBOL command through an anonymous
 * BaseUserBuildRunnerCommand. That delegate supplies the command id and title, plus three hooks:
 * one re-validates a document, and two read its parse controller and version from the
 * DocumentsHandler singleton. The outer class forwards id and title to the delegate. Its
 * execCommand resolves the URI from the first argument, looks up the open document and passes both
 * to execUserBuildCommand.
 */
package com.ibm.wazi.lsp.cobol.core.commands;

import com.ibm.wazi.lsp.cobol.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.cobol.core.handlers.Validator;
import com.ibm.wazi.lsp.cobol.core.lsp.COBOLInitializationOptions;
import com.ibm.wazi.lsp.common.core.commands.BaseUserBuildRunnerCommand;
import com.ibm.wazi.lsp.common.core.lsp.BuildFileMetadata;

import java.util.List;

import org.eclipse.jface.text.Document;

public class UserBuildRunnerCommand extends CobolCommand
    implements BaseUserBuildRunnerCommand.IUserBuildRunner {

  private final BaseUserBuildRunnerCommand baseCommand =
      new BaseUserBuildRunnerCommand() {
        @Override
        public String getCommandId() {
          return "userbuild.metadata";
        }

        @Override
        public String getCommandTitle() {
          return "COBOL User Build Runner";
        }

        @Override
        protected void validateDocument(String contents, String uri, int version) {
          // Builds a fresh default COBOLInitializationOptions for every validation and passes the
          // caller's version through unchanged.
          Validator.getInstance()
              .validate(contents, uri, new COBOLInitializationOptions(), version, true);
        }

        @Override
        protected Object getParseControllerForUri(String uri) {
          return DocumentsHandler.getDocumentsHandler().getParseController(uri);
        }

        @Override
        protected int getDocumentVersion(String uri) {
          return DocumentsHandler.getDocumentsHandler().getVersion(uri);
        }
      };

  @Override
  public String getCommandId() {
    return baseCommand.getCommandId();
  }

  @Override
  public String getCommandTitle() {
    return baseCommand.getCommandTitle();
  }

  @Override
  public BuildFileMetadata execCommand(List<Object> args) {
    String uri = getUri(args.get(0).toString());
    Document doc = DocumentsHandler.getDocumentsHandler().getDocument(uri);

    return baseCommand.execUserBuildCommand(uri, doc);
  }
}
