package com.ibm.wazi.lsp.common.core;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Base of the language server bundle activators, with the logging helpers of the language
 * servers. The helpers log through {@link Logger}, under the common core bundle.
 */
public abstract class LanguageServerPlugin implements BundleActivator {

	/**
	 * The streams of the connection to the client, once a subclass has made one.
	 */
	protected StreamFactory connectionFactory;

	/**
	 * The standard streams are left as they are here: they are taken and redirected when the
	 * connection is made, by the {@link StreamFactory} or the application's {@link StreamProvider},
	 * which must still find the real ones.
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		startNoRedirect(context);
	}

	/**
	 * Starts the bundle without touching the standard streams.
	 */
	protected void startNoRedirect(BundleContext context) throws Exception {
		logInfo("Starting " + context.getBundle().getSymbolicName()); //$NON-NLS-1$
	}

	/**
	 * Drops the connection's streams. The plug-in makes a connection only on the standard streams,
	 * so there is no socket to close.
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		connectionFactory = null;
	}

	public static void logInfo(String message) {
		Logger.logInfo(message);
	}

	public static void logError(String message) {
		Logger.logError(message);
	}

	public static void logException(String message, Throwable exception) {
		Logger.logException(message, exception);
	}
}
