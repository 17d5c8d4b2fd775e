package com.ibm.wazi.lsp.common.telemetry;

import org.eclipse.lsp4j.jsonrpc.validation.NonNull;

/**
 * One named measurement of a {@link TelemetryEvent}, e.g. the number of includes of a document.
 */
public class TelemetryMeasurement {

	@NonNull
	private final String key;

	@NonNull
	private final Integer value;

	public TelemetryMeasurement(@NonNull String key, int value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public Integer getValue() {
		return value;
	}

}
