package com.ibm.wazi.lsp.rexx.core.feature;

import com.ibm.wazi.lsp.common.core.ICommand;
import com.ibm.wazi.lsp.rexx.core.LanguageServerActivator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Loads ICommand implementations from the extension point on demand and looks them up by command
 * ID.
 */
public class RexxCommandHandler {

    private static final String ICOMMAND_ID = "com.ibm.wazi.lsp.rexx.core.rexxCommand"; //$NON-NLS-1
    private static List<ICommand> lst = null;

    private RexxCommandHandler() {
        throw new IllegalStateException("Utility class"); //$NON-NLS-1
    }

    /**
     * Returns all commands registered at the extension point.
     *
     * @return the commands
     */
    public static List<ICommand> getRexxCommands() {
        // Returns the shared list itself, not a copy, so changes made by a caller are seen by
        // later lookups.
        loadCommands();
        return lst;
    }

    /**
     * Returns the command that corresponds to an ID.
     *
     * @param id the command id
     * @return the command, or null if none matches
     */
    public static ICommand getCommandFromId(String id) {
        loadCommands();
        if (id == null) {
            return null;
        }
        // If two commands share an ID, the first one loaded wins.
        for (ICommand cmd : lst) {
            if (id.equals(cmd.getCommandId())) {
                return cmd;
            }
        }
        return null;
    }

    /**
     * Returns the command IDs of the extension point
     *
     * @return the command ids
     */
    public static List<String> getCommandIds() {
        loadCommands();
        List<String> idLst = new ArrayList<>();
        for (ICommand cmd : lst) {
            String cmdId = cmd.getCommandId();
            // Commands without an ID are left out of the list.
            if (cmdId != null) {
                idLst.add(cmdId);
            }
        }
        return idLst;
    }

    private static synchronized void loadCommands() {
        // Loading is retried while the list is empty, so calls made when no command was
        // contributed try again next time.
        if ((lst == null) || (lst.isEmpty())) {
            lst = new Vector<>();
            IExtensionRegistry registry = Platform.getExtensionRegistry();
            IConfigurationElement[] config = registry.getConfigurationElementsFor(ICOMMAND_ID);
            // The try wraps the whole loop, so a CoreException stops loading at that element;
            // commands created before it stay in the list.
            try {
                for (IConfigurationElement e : config) {
                    Object o = e.createExecutableExtension("class"); //$NON-NLS-1
                    // Contributions whose class does not implement ICommand are skipped.
                    if (o instanceof ICommand) {
                        lst.add((ICommand) o);
                    }
                }
            } catch (CoreException ex) {
                LanguageServerActivator.logInfo(ex.getMessage());
            }
        }
    }
}
