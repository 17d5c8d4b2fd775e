package com.ibm.wazi.lsp.rexx.core;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Provides access to logging capabilities.
 * 
 */
public class LanguageServerActivator implements BundleActivator {

	/**
	 * Set in start and cleared in stop; the static log methods read them.
	 */
	private static Bundle BUNDLE;
	private static ILog LOGGER;

	/**
	 * Performs the necessary instantiations and initialization of the language
	 * server bundle.
	 * 
	 */
	@Override
	public void start(BundleContext context) throws Exception {

		BUNDLE = context.getBundle();
		LOGGER = Platform.getLog(BUNDLE);

		// START_TRANSIENT starts the resources bundle for this session only, and the start is not
		// persisted across restarts.
		Platform.getBundle("org.eclipse.core.resources").start(Bundle.START_TRANSIENT);
	}

	/**
	 * Performs the necessary de-allocation and de-initialization of the language
	 * server bundle.
	 * 
	 */
	@Override
	public void stop(BundleContext context) throws Exception {

		// After this, logInfo does nothing.
		BUNDLE = null;
		LOGGER = null;

		Platform.getBundle("org.eclipse.core.resources").stop(Bundle.START_TRANSIENT);
	}

	/**
	 * Logs the specified message as info.
	 * 
	 * @param message
	 *                    a message to log
	 */
	public static void logInfo(String message) {

		// logInfo does nothing before start or after stop; logError and logException have no such
		// check and need start to have run.
		if (LOGGER != null) {

			LOGGER.log(new Status(IStatus.INFO, BUNDLE.getSymbolicName(), message));
		}
	}

	/**
	 * Logs the specified message as an error.
	 * 
	 * @param message
	 *                    a message to log
	 */
	public static void logError(String message) {

		LOGGER.log(new Status(IStatus.ERROR, BUNDLE.getSymbolicName(), message));
	}

	/**
	 * Logs the specified message as an exception.
	 * 
	 * @param message
	 *                      a message to log
	 * @param throwable
	 *                      the exception to log
	 */
	public static void logException(String message, Throwable throwable) {

		LOGGER.log(new Status(IStatus.ERROR, BUNDLE.getSymbolicName(), message, throwable));
	}
}
