package com.ibm.wazi.lsp.rexx.core;

import java.util.List;

import org.eclipse.lsp4j.CodeActionParams;

/**
 * A command the server runs at the client's request. The id from getCommandId is the key the
 * client uses to reach execCommand, and getArguments builds that argument list from a code action
 * request.
 */
public interface IRexxCommand {

	  /**
	   * Retruns the id of the command. It's the connection string for providing execution
	   * calls from the client side
	   * @return the command id
	   */
	  public String getCommandId();
	  
	  /**
	   * Returns the Title of the command to be displayed
	   * @return the command title
	   */
	  public String getCommandTitle();

	  /**
	   * Returns the type of the command
	   * 
	   * @return the command type
	   */
	  public CommandType getType();

	  /**
	   * Returns the arguments that were passed into the commands execution from the client side
	   * e.g. a codeLens arguments, etc.
	   * 
	   * Since the arguments needs to be shared in form of an array to be valid, 
	   * it is necessary to create this helper method that extracts the arguments out of it
	   * 
	   * @param params			The codeAction params needed for argument result
	   * @return the command arguments
	   */
	  public List<Object> getArguments(CodeActionParams params);
	  
	  /**
	   * Executes the command as implemented for the given command
	   * @param arguments	the arguments passed to the command
	   * @return the command result
	   */
	  public Object execCommand(List<Object> arguments);
}
