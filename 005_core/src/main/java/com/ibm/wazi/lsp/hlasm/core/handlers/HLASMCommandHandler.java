/*
 * Collects the ICommand implementations contributed to the extension point named by ICOMMAND_ID
 * into a shared static list. Each public accessor calls loadCommands first, so the list is filled
 * lazily on first use.
 */
package com.ibm.wazi.lsp.hlasm.core.handlers;

import com.ibm.wazi.lsp.common.core.ICommand;
import com.ibm.wazi.lsp.hlasm.core.HLASMLanguageServerPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class HLASMCommandHandler {

	private static final String ICOMMAND_ID = "com.ibm.wazi.lsp.hlasm.core.hlasmCommand";

	/**
	 * Null until the first load.
	 */
	private static List<ICommand> lst = null;

	public static List<ICommand> getHLASMCommands() {
		loadCommands();
		return lst;
	}

	public static ICommand getCommandFromId(String id) {
		loadCommands();
		// A null id returns null without searching.
		if (id == null) {
			return null;
		} else {
			for (ICommand cmd : lst) {
				if (id.equals(cmd.getCommandId())) {
					return cmd;
				}
			}
		}
		return null;
	}

	/**
	 * Commands with a null id are skipped; InitHandler advertises this list as the executable
	 * commands.
	 */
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
	 * Synchronized so that concurrent first calls do not both fill the list. A null or empty list
	 * triggers a load, so with no contributions the registry is queried on every call. A
	 * CoreException ends the loop but keeps the commands already added.
	 */
	private synchronized static void loadCommands() {
		if (lst == null || lst.isEmpty()) {
			lst = new Vector<>();
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IConfigurationElement[] config = registry.getConfigurationElementsFor(ICOMMAND_ID);
			try {
				for (IConfigurationElement e : config) {
					final Object o = e.createExecutableExtension("class");
					if (o instanceof ICommand) {
						ICommand command = (ICommand) o;
						lst.add(command);
					}
				}
			} catch (CoreException ex) {
				HLASMLanguageServerPlugin.logInfo(ex.getMessage());
			}
		}
	}

}
