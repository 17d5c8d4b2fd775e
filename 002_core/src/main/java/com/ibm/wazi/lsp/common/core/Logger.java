/*
 * Static helpers that write INFO, WARNING and ERROR statuses to the Eclipse log of the bundle
 * named below. Every status is built by createStatus, with that bundle's symbolic name as the
 * plugin id.
 */
package com.ibm.wazi.lsp.common.core;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

public class Logger {

    // Retrieve the bundle to which this class belongs
    private final static Bundle bundle = Platform.getBundle("com.ibm.wazi.lsp.common.core");
    /**
     * Resolved once, when the class is initialized, and shared by all logging calls.
     */
    private final static ILog log = Platform.getLog(bundle);

    private Logger() {
        // Always throws, so the class is used only statically.
        throw new IllegalStateException();
    }

    public static void logInfo(String message) {
        log.log(createStatus(IStatus.INFO, message, null));
    }

    public static void logWarning(String message) {
        log.log(createStatus(IStatus.WARNING, message, null));
    }

    public static void logError(String message) {
        log.log(createStatus(IStatus.ERROR, message, null));
    }

    /**
     * The only method that attaches a throwable, so the exception is recorded with the error
     * status.
     */
    public static void logException(String message, Throwable exception) {
        log.log(createStatus(IStatus.ERROR, message, exception));
    }

    private static IStatus createStatus(int severity, String message, Throwable exception) {
        return new Status(severity, bundle.getSymbolicName(), message, exception);
    }
}
