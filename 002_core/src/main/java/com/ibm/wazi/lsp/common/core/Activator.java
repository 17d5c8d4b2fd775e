package com.ibm.wazi.lsp.common.core;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The bundle activator of the common core plugin, also offering logging helpers
 */
public class Activator implements BundleActivator {

	/**
	 * The bundle and its log are resolved once, when the class loads. The helpers below log
	 * nothing when no log is available.
	 */
	private static final Bundle BUNDLE = Platform.getBundle("com.ibm.wazi.lsp.common.core"); //$NON-NLS-1$
	private static final ILog LOG = Platform.getLog(BUNDLE);

	@Override
	public void start(BundleContext context) throws Exception {
		// force start of the "org.eclipse.core.resources" plugin
		Bundle coreResourcesBundle = Platform.getBundle("org.eclipse.core.resources"); //$NON-NLS-1$
		// START_TRANSIENT starts the resources bundle for this session only and leaves its
		// persistent autostart setting unchanged.
		coreResourcesBundle.start(Bundle.START_TRANSIENT);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		Bundle coreResourcesBundle = Platform.getBundle("org.eclipse.core.resources"); //$NON-NLS-1$
		// The bundle is stopped transiently as well, so its persisted state stays as it was.
		coreResourcesBundle.stop(Bundle.STOP_TRANSIENT);
	}

	/**
	 * Log to info level
	 *
	 * @param message Text description of what message is about
	 */
	public static void logInfo(String message) {
		if (LOG != null) {
			LOG.log(new Status(IStatus.INFO, BUNDLE.getSymbolicName(), message));
		}
	}

	/**
	 * Log to error level
	 *
	 * @param message Text description of what error is about
	 */
	public static void logError(String message) {
		if (LOG != null) {
			LOG.log(new Status(IStatus.ERROR, BUNDLE.getSymbolicName(), message));
		}
	}

	/**
	 * Log Exception to error level
	 *
	 * @param message   Text description of what exception is about
	 * @param exception Exception
	 */
	public static void logException(String message, Throwable exception) {
		if (LOG != null) {
			LOG.log(new Status(IStatus.ERROR, BUNDLE.getSymbolicName(), message, exception));
		}
	}
}
