package com.ibm.wazi.lsp.cobol.core.handlers;

import com.ibm.wazi.lsp.cobol.core.CobolLanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.ICommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Handler for managing and providing Code Action/Lenses Commands.
 * Allows other plug-ins to define their own commands to be used with the lsp.
 */
public class CobolCommandHandler {

	/**
	 * Filled lazily from the extension registry on first use; shared by all callers.
	 */
	private static List<ICommand> lst = null;
	private static final String ICOMMAND_ID = "com.ibm.wazi.lsp.cobol.core.cobolCommand"; //$NON-NLS-$

	/**
	 * @return commands defined in all plug-ins
	 */
	public static List<ICommand> getCommands() {
		// Returns the shared list itself, so any change a caller makes is seen by every later
		// call.
		loadCommands();
		return lst;
	}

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
	 * Load the elements defined in each plug-in
	 */
	private static synchronized void loadCommands() {
		// An empty list counts as not loaded, so when no plug-in contributes a command, the
		// registry is queried again on every call.
		if (lst == null || lst.isEmpty()) {
			lst = new Vector<>();

			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IConfigurationElement[] config = registry.getConfigurationElementsFor(ICOMMAND_ID);
			// A CoreException from one contribution stops the loop; commands created before it are
			// kept and the rest are skipped.
			try {
				for (IConfigurationElement e : config) {
					final Object o = e.createExecutableExtension("class"); //$NON-NLS-$
					// Contributions whose class does not implement ICommand are ignored.
					if (o instanceof ICommand) {
						lst.add((ICommand) o);
					}
				}
			} catch (CoreException ex) {
				CobolLanguageServerPlugin.logInfo(ex.getMessage());
			}
		}
	}
}
