/*
 * Static registry of the ICommand implementations contributed through the extension point named by
 * ICOMMAND_ID. Each public accessor first calls loadCommands, so the shared list is filled lazily
 * on first use. The initialize handler uses getCommandIds for its command list.
 */
package com.ibm.wazi.lsp.pli.core.handlers;

import com.ibm.wazi.lsp.common.core.ICommand;
import com.ibm.wazi.lsp.pli.core.PLILanguageServerPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class PLICommandHandler {

	private static final String ICOMMAND_ID = "com.ibm.wazi.lsp.pli.core.pliCommand";
	private static List<ICommand> lst = null;

	private PLICommandHandler() {
		// static access only
	}

	public static List<ICommand> getCommands() {
		loadCommands();

		return lst;
	}

	/**
	 * Returns null for a null id or when no loaded command has a matching ID.
	 */
	public static ICommand getCommandFromId(String id) {
		loadCommands();

		if (id == null) {
			return null;
		}

		for (ICommand cmd : lst) {
			if (id.equals(cmd.getCommandId())) {
				return cmd;
			}
		}

		return null;
	}

	public static List<String> getCommandIds() {
		loadCommands();

		List<String> idLst = new ArrayList<>();
		for (ICommand cmd : lst) {
			String cmdId = cmd.getCommandId();
			if (cmdId != null) {
				idLst.add(cmdId);
			}
		}

		return idLst;
	}

	/**
	 * Loads the commands contributed through the extension registry, if none are loaded yet.
	 */
	private static synchronized void loadCommands() {
		// An empty list triggers a reload too, so with no contributions every call queries the
		// registry again. A CoreException from one contribution ends the loop but keeps the
		// commands already created.
		if (lst == null || lst.isEmpty()) {
			lst = new Vector<>();
			final IExtensionRegistry registry = Platform.getExtensionRegistry();
			IConfigurationElement[] config = registry.getConfigurationElementsFor(ICOMMAND_ID);
			try {
				for (IConfigurationElement e : config) {
					final Object o = e.createExecutableExtension("class");

					// Contributed objects that are not ICommand instances are skipped silently.
					if (o instanceof ICommand) {
						ICommand command = (ICommand) o;
						lst.add(command);
					}
				}
			} catch (CoreException ex) {
				PLILanguageServerPlugin.logInfo(ex.getMessage());
			}
		}
	}
}
