package com.ibm.wazi.lsp.common.core.commands;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.lsp4j.Command;

/**
 * Language-agnostic class for building CICS Inspect commands
 */
public class CICSCommandBuilder {

	/** Command identifier of the CICS Inspect command */
	private static final String COMMAND_NAME = "zopeneditor.cobol.cics.inspect.resource";


	/** Arguments of the command */
	private final List<Object> commandArguments = new ArrayList<>();
	
	/** Resource type for the command */
	private CICSResourceType resourceType;

	/** Resource name for the command */
	private String resourceName;

	/** Title of CICS Inspect commands */
	private static final String TITLE = "Inspect CICS %s '%s'";
	
	/**
	 * Stores the resource type
	 * @param resourceType: `CICSResourceType`: Resource type for the command
	 * @return `CICSCommandBuilder`: The current instance, allowing calls to be chained
	 */
	public CICSCommandBuilder setResourceType(CICSResourceType resourceType) {
		this.resourceType = resourceType;
		return this;
	}

	/**
	 * Stores the resource name
	 * @param resourceName: `String`: Resource name for the command
	 * @return `CICSCommandBuilder`: The current instance, allowing calls to be chained
	 */
	public CICSCommandBuilder setResourceName(String resourceName) {
		this.resourceName = resourceName;
		return this;
	}

	/**
	 * Build the command with the provided resource settings
	 * @return `Command`: The constructed CICS Inspect command
	 */
	public Command build() {
		commandArguments.clear();

		// The resource name is the first argument
		commandArguments.add(resourceName);

		// The resource type is the second argument
		commandArguments.add(resourceType.getType());

		// resourceType must be set before build, or the call above throws NullPointerException.
		// The title uses the lower-cased constant name and the arguments are [name, type string].
		// For example, PROGRAM with "PAYROLL" gives the title "Inspect CICS program 'PAYROLL'".
		return new Command(String.format(TITLE, resourceType.name().toLowerCase(), commandArguments.get(0)), COMMAND_NAME, new ArrayList<>(commandArguments));
	}
	
	/**
	 * Static, because the command ID is the same for every builder instance.
	 */
	public static String getCommandName() {
		return COMMAND_NAME;
	}
}
