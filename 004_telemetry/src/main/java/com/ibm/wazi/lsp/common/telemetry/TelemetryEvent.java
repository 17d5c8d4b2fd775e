/*
 * Holds one telemetry record: the method name and language strings read from the given
 * ServerMethod and ServerLanguage, plus integer measurements keyed by name. Each public
 * constructor fills the measurement map from nothing, a given map, an array or a single
 * measurement, and the getters expose the stored fields.
 */
package com.ibm.wazi.lsp.common.telemetry;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.lsp4j.jsonrpc.validation.NonNull;

public class TelemetryEvent {

	@NonNull
	private final String name;

	@NonNull
	private final String language;

	private final Map<String, Integer> measurements;

	/**
	 * Always throws, so every event must be built through a constructor that takes a method and a
	 * language.
	 */
	private TelemetryEvent() {
		throw new IllegalStateException("A telemetry event method and language was expected."); //$NON-NLS-1$
	}

	public TelemetryEvent(@NonNull ServerMethod method, @NonNull ServerLanguage language) {
		this.name = method.getMethod();
		this.language = language.getLanguage();
		// Collections.emptyMap is immutable, so callers adding to this event's measurements get
		// UnsupportedOperationException.
		this.measurements = Collections.emptyMap();
	}

	public TelemetryEvent(@NonNull ServerMethod method, @NonNull ServerLanguage language,
			@NonNull Map<String, Integer> measurements) {
		this.name = method.getMethod();
		this.language = language.getLanguage();
		// The caller's map is kept as is, not copied, so its later changes show in this event.
		this.measurements = measurements;
	}

	public TelemetryEvent(@NonNull ServerMethod method, @NonNull ServerLanguage language,
			@NonNull TelemetryMeasurement measurements[]) {
		this.name = method.getMethod();
		this.language = language.getLanguage();
		this.measurements = new HashMap<>();
		// Duplicate keys overwrite: measurements ("a",1) then ("a",2) leave a=2.
		for (TelemetryMeasurement measurement : measurements) {
			this.measurements.put(measurement.getKey(), measurement.getValue());
		}
	}

	public TelemetryEvent(@NonNull ServerMethod method, @NonNull ServerLanguage language,
			@NonNull TelemetryMeasurement measurement) {
		this.name = method.getMethod();
		this.language = language.getLanguage();
		this.measurements = new HashMap<>();
		this.measurements.put(measurement.getKey(), measurement.getValue());
	}

	public String getMethod() {
		return name;
	}

	public String getLanguage() {
		return language;
	}

	public Map<String, Integer> getMeasurements() {
		// Returns the stored map itself; whether it can be modified depends on the constructor
		// used.
		return measurements;
	}

}
