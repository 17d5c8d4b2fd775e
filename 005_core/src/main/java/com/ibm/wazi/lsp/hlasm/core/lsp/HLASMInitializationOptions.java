/*
 * Holds the HLASM-specific options sent by the client at initialization, on top of the shared
 * fields inherited from ExtendedInitializationOptions. It is a plain mutable bean: each setter
 * stores its value unchanged, and each getter hands back the stored value or reference.
 * HLASMSettings.processSettings reads every value here once and copies it into its own static
 * fields, which the rest of the server then reads. isFeatureEnabled checks a name against the
 * inherited list of enabled commercial features. getLanguageIncludeFileExtentions returns a fixed
 * extension list that does not depend on any field.
 */
package com.ibm.wazi.lsp.hlasm.core.lsp;

import com.ibm.wazi.lsp.common.core.lsp.ExtendedInitializationOptions;

import java.net.URI;

public class HLASMInitializationOptions extends ExtendedInitializationOptions{
    private boolean resolvingMacrosEnabled;
    private String macrosPath;
    private String macrosZosVersion;
    private boolean removeTrailingWhitespaceEnabled;
    private boolean maxLineLengthEnabled;
    /**
     * Stored apart from maxLineLengthEnabled. Nothing here checks its range or ties the two
     * together, so an unset value stays 0.
     */
    private int maxLineLength;
    private boolean uppercaseSourceEnabled;
    private boolean uppercaseCommentsEnabled;
    /**
     * These three arrays stay null when the client omits them. HLASMSettings turns a null array
     * into an empty list.
     */
    private String[] localMaclibs;
    private String[] remoteMaclibs;
    private URI[] workspaceDirectories;
    private boolean customMacrosWarningsEnabled;
    private boolean reduceCustomMacroLoggingEnabled;

    public String getMacrosPath() {
        return macrosPath;
    }

    public void setMacrosPath(String macrosPath) {
        this.macrosPath = macrosPath;
    }

    /**
     * Named with "get" rather than "is", unlike the other booleans here. processSettings calls it
     * by this name.
     */
    public boolean getResolvingMacrosEnabled() {
        return resolvingMacrosEnabled;
    }

    public void setResolvingMacrosEnabled(boolean resolvingMacrosEnabled) {
        this.resolvingMacrosEnabled = resolvingMacrosEnabled;
    }

    public boolean isRemoveTrailingWhitespaceEnabled() {
        return removeTrailingWhitespaceEnabled;
    }

    public void setRemoveTrailingWhitespaceEnabled(boolean removeTrailingWhitespaceEnabled) {
        this.removeTrailingWhitespaceEnabled = removeTrailingWhitespaceEnabled;
    }

    public boolean isMaxLineLengthEnabled() {
        return maxLineLengthEnabled;
    }

    public void setMaxLineLengthEnabled(boolean maxLineLengthEnabled) {
        this.maxLineLengthEnabled = maxLineLengthEnabled;
    }

    public int getMaxLineLength() {
        return maxLineLength;
    }

    public void setMaxLineLength(int maxLineLength) {
        this.maxLineLength = maxLineLength;
    }

    public boolean isUppercaseSourceEnabled() {
        return uppercaseSourceEnabled;
    }

    public void setUppercaseSourceEnabled(boolean uppercaseSourceEnabled) {
        this.uppercaseSourceEnabled = uppercaseSourceEnabled;
    }

    public boolean isUppercaseCommentsEnabled() {
        return uppercaseCommentsEnabled;
    }

    public void setUppercaseCommentsEnabled(boolean uppercaseCommentsEnabled) {
        this.uppercaseCommentsEnabled = uppercaseCommentsEnabled;
    }

    public String getMacrosZosVersion() {
        return macrosZosVersion;
    }

    public void setMacrosZosVersion(String macrosZosVersion) {
        this.macrosZosVersion = macrosZosVersion;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements also changes what
     * this object holds.
     */
    public String[] getLocalMaclibs() {
        return localMaclibs;
    }

    /**
     * Keeps the caller's array reference as given, null included.
     */
    public void setLocalMaclibs(String[] localMaclibs) {
        this.localMaclibs = localMaclibs;
    }

    public String[] getRemoteMaclibs() {
        return remoteMaclibs;
    }

    public void setRemoteMaclibs(String[] remoteMaclibs) {
        this.remoteMaclibs = remoteMaclibs;
    }

    public URI[] getWorkspaceDirectories() {
		return workspaceDirectories;
	}

	public void setWorkspaceDirectories(URI[] workspaceDirectories) {
		this.workspaceDirectories = workspaceDirectories;
	}

    /**
     * Checks if feature is enabled on HLASM commercial side
     * @param featureName
     * @return true if this feature is enabled
     */
    public boolean isFeatureEnabled(String featureName) {
        // When the inherited feature list is absent, every feature name counts as disabled.
        // Otherwise the result comes from that list's contains test on the exact name.
        if (getEnabledCommercialFeatures() != null) {
            return getEnabledCommercialFeatures().contains(featureName);
        }
        return false;
    }

    public boolean isCustomMacroWarningsEnabled() {
        return customMacrosWarningsEnabled;
    }

    public void setCustomMacrosWarningsEnabled(boolean customMacrosWarningsEnabled) {
        this.customMacrosWarningsEnabled = customMacrosWarningsEnabled;
    }

    public boolean isReduceCustomMacroLoggingEnabled() {
        return reduceCustomMacroLoggingEnabled;
    }

    public void setReduceCustomMacroLoggingEnabled(boolean reduceCustomMacroLoggingEnabled) {
        this.reduceCustomMacroLoggingEnabled = reduceCustomMacroLoggingEnabled;
    }

    /**
     * Builds a new array on each call, so a caller may change it without affecting later calls.
     * processSettings reads the inherited getIncludeFileExtensions instead of this list.
     */
    public String[] getLanguageIncludeFileExtentions() {
        return new String[]{
            ".s", ".assemble", ".asm", ".hlasm", ".hla", ".copyasm",
            ".macasm", ".bms", ".mac", ".dbd", ".mfs", ".pcb"};
    }
}
