/*
 * Working replacement for the tracing facility: writes trace entries to the platform log of this
 * bundle (never to stdout, which carries the LSP stream), and only when tracing is switched on
 * through the debug option "com.ibm.wazi.lsp.stubs/debug" (Equinox -debug options file).
 */
package com.ibm.ftt.common.tracing;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public final class Trace {

	private static final String BUNDLE_ID = "com.ibm.wazi.lsp.stubs";
	private static final String DEBUG_OPTION = BUNDLE_ID + "/debug";

	private Trace() {
	}

	/**
	 * @param source the tracing object, its class, or a name
	 * @param pluginId the id of the plug-in that traces
	 * @param level the trace level
	 * @param message the text to trace
	 */
	public static void trace(Object source, String pluginId, int level, String message) {
		trace(source, pluginId, level, message, null);
	}

	public static void trace(Object source, String pluginId, int level, String message, Throwable t) {
		if (!Platform.isRunning() || !Platform.getDebugBoolean(DEBUG_OPTION)) {
			return;
		}
		String name = source instanceof Class<?> c ? c.getName()
				: source instanceof String s ? s : source == null ? "" : source.getClass().getName();
		String text = "[" + pluginId + "] [" + level + "] " + name + ": " + message;
		Platform.getLog(Trace.class).log(new Status(IStatus.INFO, BUNDLE_ID, text, t));
	}
}
