package com.ibm.wazi.lsp.common.core.telemetry;

/**
 * The telemtry event carries the information that will be associated with a
 * particular call.
 *
 * @see ServerMethod
 * @see ServerLanguage
 */
public class TelemetryEvent {

	private final String name;
	private final String language;

	/**
	 * Always throws, so an event must be built with both a method and a language.
	 */
	@SuppressWarnings("unused")
	private TelemetryEvent() {
		throw new IllegalStateException("A telemetry event method and language was expected.");
	}

	/**
	 * Create a new {@link TelemetryEvent()} using the given call and program type.
	 *
	 * @param method The call that is being made
	 * @param language to which language the call belongs to
	 */
	public TelemetryEvent(final ServerMethod method, final ServerLanguage language) {
		super();
		// Only the strings are stored, not the enums; a null method or language throws
		// NullPointerException here.
		this.name = method.getMethod();
		this.language = language.getLanguage();
	}

	/**
	 * @return the call or method for the event
	 */
	public String getMethod() {
		return this.name;
	}

	/**
	 * @return the language for the event
	 */
	public String getLanguage() {
		return this.language;
	}

}
