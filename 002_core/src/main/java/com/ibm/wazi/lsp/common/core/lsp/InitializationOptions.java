package com.ibm.wazi.lsp.common.core.lsp;

import java.util.List;

/**
 * The fields in this class are read from the JSON client response to the LSP
 * 'initialize' method. They contain preference values for client services the
 * server may provide.
 */
public class InitializationOptions {

	/**
	 * These defaults apply when the client's options omit a field, so diagnostics and folding stay
	 * on unless the client turns them off.
	 */
	private boolean publishDiagnostics = true;

	private boolean enableCodeFolding = true;

	/**
	 * Stays null when the client sends no list. isFeatureEnabled treats that as no feature
	 * enabled.
	 */
	private List<String> enabledCommercialFeatures;

	/**
	 * Get whether the client supports publishing diagnostics.
	 */
	public boolean isPublishDiagnostics() {
		return publishDiagnostics;
	}

	/** Set whether the client supports publishing diagnostics. */
	public void setPublishDiagnostics(boolean publishDiagnostics) {
		this.publishDiagnostics = publishDiagnostics;
	}
	
	/**
	 * Get whether the client supports enabling code folding setting.
	 */
	public boolean getCodeFoldingSetting() {
		return enableCodeFolding;
	}
	
	/**
	 * Set whether the client supports enabling code folding setting.
	 */
	public void setCodeFoldingSetting(boolean enableCodeFolding) {
		this.enableCodeFolding = enableCodeFolding;
	}
	
	/**
	 * Get a list of enabled commercial features.
	 */
	public List<String> getEnabledCommercialFeatures() {
		return enabledCommercialFeatures;
	}
	
	/**
	 * Set a list of enabled commercial features
	 */
	public void setEnabledCommercialFeatures(List<String> enabledCommercialFeatures) {
		this.enabledCommercialFeatures = enabledCommercialFeatures;
	}
	
	/**
	 * Check if a commercial feature is enabled
	 */
	public boolean isFeatureEnabled(String feature) {
		// Matching is exact and case-sensitive against the CommercialFeatures names.
		if (enabledCommercialFeatures != null && enabledCommercialFeatures.contains(feature))
			return true;

		return false;
	}

	/**
	 * Get a message stating that a commercial feature isn't enabled
	 */
	public static String notEnabledMessage(String feature) {
		return feature + " feature is not enabled.";
	}

}
