/*
 * Keeps the workspace settings in static fields so any component can read them without holding an
 * options object. processSettings is the main entry point. It copies an HLASMInitializationOptions
 * into the fields and picks a bundled macro JSON file from the z/OS version, unless an explicit
 * macros path overrides it. It also turns diagnostic publishing on or off in Validator, clearing
 * diagnostics for every open document when turning it off, and regenerates
 * OperationInformationTrie when the macro version changes. The IDz per-URI maclib maps fill in
 * later: the getters ask the language server once per URI, and the matching setters store the
 * answers.
 */
package com.ibm.wazi.lsp.hlasm.core.lsp;

import com.ibm.wazi.lsp.hlasm.core.HLASMLanguageServer;
import com.ibm.wazi.lsp.hlasm.core.handlers.DocumentsHandler;
import com.ibm.wazi.lsp.hlasm.core.handlers.Validator;
import com.ibm.wazi.lsp.hlasm.core.parser.OperationInformationTrie;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.Document;

public class HLASMSettings {
	//Maintain workspace settings for convenient access by other components
	private static boolean resolvingSystemMacrosEnabled;
	private static String instructionsPath;
	private static String macrosZosVersion;
	private static String macrosPath;
	private static String bmsMacrosPath;
	private static boolean removeTrailingWhitespaceEnabled;
	private static boolean maxLineLengthEnabled;
	private static int maxLineLength;
	private static boolean uppercaseSourceEnabled;
	private static boolean uppercaseCommentsEnabled;
	private static boolean publishDiagnosticsEnabled;
	private static String clientName;
	private static List<String> localMaclibs;
	private static List<String> remoteMaclibs;
	private static Map<String,List<String>> idzLocalMaclibs;
	private static Map<String,List<String>> idzRemoteMaclibs;
	private static List<URI> workspaceDirectories;
	private static List<String> enabledCommercialFeatures;
	private static boolean customMacrosWarningsEnabled;
	private static boolean reduceCustomMacroLoggingEnabled;
	/**
	 * Defaults to true, and processSettings never changes it; only setCustomMacrosEnabled does.
	 */
	private static boolean customMacrosEnabled = true;
	/**
	 * Records each URI for which a maclib request has already been sent. The local and remote
	 * getters share it, so one request per URI serves both, and entries are only ever added.
	 */
	private static Map<String,Boolean> requestedMaclibs = new HashMap<>();
	private static List<String> includeFileExtensions;
	/**
	 * When true, processSettings leaves the Validator and the open documents untouched.
	 */
	private static boolean isTest = false;

	/**
	 * Only static members exist, so no instances are needed.
	 */
	private HLASMSettings() {
		// Not allowed
	}

	public static void processSettings(HLASMInitializationOptions options) {
		setResolvingSystemMacrosEnabled(options.getResolvingMacrosEnabled());
		// The instructions resource path is fixed and is not taken from the options.
		setInstructionsPath("hlasm-elements/hlasm-instructions.json");
		setMacrosZosVersion(options.getMacrosZosVersion());
		// Picks the bundled macro file by version: "3.2" gives the v3r2 file, "3.1" the v3r1 file
		// and "2.5" the v2r5 file. Any other version leaves macrosPath as it was before this call.
		if(getMacrosZosVersion().equals("3.2")) {
			setMacrosPath("hlasm-elements/hlasm-macros-v3r2.json");
		}else if(getMacrosZosVersion().equals("3.1")) {
			setMacrosPath("hlasm-elements/hlasm-macros-v3r1.json");
		}else if(getMacrosZosVersion().equals("2.5")) {
			setMacrosPath("hlasm-elements/hlasm-macros-v2r5.json");
		}
		// This runs after the version choice, so a non-empty client path always wins. An empty
		// string keeps the bundled file.
		if(options.getMacrosPath() != null && !options.getMacrosPath().isEmpty()) {
			setMacrosPath(options.getMacrosPath());
		}
		setBmsMacrosPath("hlasm-elements/bms-macros.json");
		setRemoveTrailingWhitespaceEnabled(options.isRemoveTrailingWhitespaceEnabled());
		setMaxLineLengthEnabled(options.isMaxLineLengthEnabled());
		setMaxLineLength(options.getMaxLineLength());
		setUppercaseSourceEnabled(options.isUppercaseSourceEnabled());
		setUppercaseCommentsEnabled(options.isUppercaseCommentsEnabled());
		setPublishDiagnosticsEnabled(options.isPublishDiagnostics());
		setEnabledCommercialFeatures(options.getEnabledCommercialFeatures());
		setCustomMacrosWarningsEnabled(options.isCustomMacroWarningsEnabled());
		setReduceCustomMacroLoggingEnabled(options.isReduceCustomMacroLoggingEnabled());
		setLocalMaclibs(options.getLocalMaclibs());
		setWorkspaceDirectories(options.getWorkspaceDirectories()); 
		setRemoteMaclibs(options.getRemoteMaclibs());
		setIncludeFileExtensions(options.getIncludeFileExtensions());
		Validator v = Validator.getInstance();
		// Acts only when the setting and the Validator disagree. Turning publishing off also
		// publishes cleared diagnostics for each open document, so old markers disappear. Turning
		// it on only flips the Validator flag, and when both already agree nothing happens.
		if (!isPublishDiagnosticsEnabled() && v.isPublishDiagnostics() && !isTest()) {
			v.setPublishDiagnostics(false);
			DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
			Map<String, Document> documents = dh.getDocuments();
			documents.keySet().forEach(HLASMSettings::clearDiagnostics);
		} else if(isPublishDiagnosticsEnabled() && !v.isPublishDiagnostics() && !isTest()) {
			v.setPublishDiagnostics(true);
		}
		
		// Runs last, after the version and path fields are updated. The trie is regenerated only
		// when its loaded macro version differs from the newly set one.
		if(!getMacrosZosVersion().equals(OperationInformationTrie.getMacroVersion())) {
			OperationInformationTrie.regenerate();
		}

	}

	public static boolean isResolvingSystemMacrosEnabled() {
		return resolvingSystemMacrosEnabled;
	}

	public static void setResolvingSystemMacrosEnabled(boolean resolvingMacrosEnabled) {
		HLASMSettings.resolvingSystemMacrosEnabled = resolvingMacrosEnabled;
	}

	public static String getInstructionsPath() {
		return instructionsPath;
	}

	public static void setInstructionsPath(String instructionsPath) {
		HLASMSettings.instructionsPath = instructionsPath;
	}

	public static String getMacrosZosVersion() {
		return macrosZosVersion;
	}

	public static void setMacrosZosVersion(String macrosZosVersion) {
		HLASMSettings.macrosZosVersion = macrosZosVersion;
	}

	public static String getMacrosPath() {
		return macrosPath;
	}

	public static void setMacrosPath(String macrosPath) {
		HLASMSettings.macrosPath = macrosPath;
	}

	public static String getBmsMacrosPath() {
		return bmsMacrosPath;
	}

	public static void setBmsMacrosPath(String bmsMacrosPath) {
		HLASMSettings.bmsMacrosPath = bmsMacrosPath;
	}

	public static boolean isRemoveTrailingWhitespaceEnabled() {
		return removeTrailingWhitespaceEnabled;
	}

	public static void setRemoveTrailingWhitespaceEnabled(boolean removeTrailingWhitespaceEnabled) {
		HLASMSettings.removeTrailingWhitespaceEnabled = removeTrailingWhitespaceEnabled;
	}

	public static boolean isMaxLineLengthEnabled() {
		return maxLineLengthEnabled;
	}

	public static void setMaxLineLengthEnabled(boolean maxLineLengthEnabled) {
		HLASMSettings.maxLineLengthEnabled = maxLineLengthEnabled;
	}

	public static int getMaxLineLength() {
		return maxLineLength;
	}

	public static void setMaxLineLength(int maxLineLength) {
		HLASMSettings.maxLineLength = maxLineLength;
	}
	
	public static boolean isUppercaseSourceEnabled() {
		return uppercaseSourceEnabled;
	}
	
	public static void setUppercaseSourceEnabled(boolean uppercaseSourceEnabled) {
		HLASMSettings.uppercaseSourceEnabled = uppercaseSourceEnabled;
	}

	public static boolean isUppercaseCommentsEnabled() {
		return uppercaseCommentsEnabled;
	}
	
	public static void setUppercaseCommentsEnabled(boolean uppercaseCommentsEnabled) {
		HLASMSettings.uppercaseCommentsEnabled = uppercaseCommentsEnabled;
	}
	
	public static boolean isPublishDiagnosticsEnabled() {
		return publishDiagnosticsEnabled;
	}
	
	public static void setPublishDiagnosticsEnabled(boolean publishDiagnosticsEnabled) {
		HLASMSettings.publishDiagnosticsEnabled = publishDiagnosticsEnabled;
	}
	
	public static boolean isTest() {
		return isTest;
	}

	public static void setIsTest(boolean isTest) {
		HLASMSettings.isTest = isTest;
	}

	public static String getClientName() {
		return clientName;
	}

	public static void setClientName(String clientName) {
		HLASMSettings.clientName = clientName;
	}

	public static List<String> getLocalMaclibs() {
		return localMaclibs;
	}

	/**
	 * A null array becomes an empty ArrayList. A non-null array becomes Arrays.asList, a
	 * fixed-size view backed by that array, where add and remove throw
	 * UnsupportedOperationException.
	 */
	public static void setLocalMaclibs(String[] maclibs) {
		if (maclibs != null) {
			localMaclibs = Arrays.asList(maclibs);
		}else {
			localMaclibs = new ArrayList<>();
		}
	}
	
	/**
	 * This overload keeps the given list reference as it is, including null.
	 */
	public static void setLocalMaclibs(List<String> maclibs) {
		localMaclibs = maclibs;
	}

	public static List<String> getRemoteMaclibs() {
		return remoteMaclibs;
	}

	public static void setRemoteMaclibs(String[] maclibs) {
		if (maclibs != null) {
			remoteMaclibs = Arrays.asList(maclibs);
		}else {
			remoteMaclibs = new ArrayList<>();
		}
	}
	
	public static void setRemoteMaclibs(List<String> maclibs) {
		remoteMaclibs = maclibs;
	}

	public static List<URI> getWorkspaceDirectories() {
		return workspaceDirectories; 
	}

	public static void setWorkspaceDirectories(URI[] workspaceDirectories) {
		if (workspaceDirectories != null) {
			HLASMSettings.workspaceDirectories = Arrays.asList(workspaceDirectories);
		}else {
			HLASMSettings.workspaceDirectories = new ArrayList<>();
		}
	}
	
	/**
     * Checks if feature is enabled on HLASM commercial side
     * @param featureName
     * @return true if this feature is enabled
     */
    public static  boolean isFeatureEnabled(String featureName) {
        // Returns false before setEnabledCommercialFeatures has run, while the field is still
        // null. After that the field is never null.
        if (enabledCommercialFeatures != null
            && enabledCommercialFeatures.contains(featureName)) {
            return true;
        }
        return false;
    }

    public static List<String> getEnabledCommercialFeatures() {
		return enabledCommercialFeatures;
	}

	public static void setEnabledCommercialFeatures(List<String> features) {
		// A null list becomes an empty list, so later contains calls need no null check.
		HLASMSettings.enabledCommercialFeatures = features != null ? features : new ArrayList<>();
	}

	public static boolean isCustomMacroWarningsEnabled() {
        return customMacrosWarningsEnabled;
    }

    public static void setCustomMacrosWarningsEnabled(boolean customMacrosWarningsEnabled) {
    	HLASMSettings.customMacrosWarningsEnabled = customMacrosWarningsEnabled;
    }

    public static boolean isReduceCustomMacroLoggingEnabled() {
        return reduceCustomMacroLoggingEnabled;
    }

  	public static void setReduceCustomMacroLoggingEnabled(boolean reduceCustomMacroLoggingEnabled) {
  		HLASMSettings.reduceCustomMacroLoggingEnabled = reduceCustomMacroLoggingEnabled;
  	}
  	
  	public static boolean isCustomMacrosEnabled() {
		return customMacrosEnabled;
	}

	public static void setCustomMacrosEnabled(boolean customMacrosEnabled) {
		HLASMSettings.customMacrosEnabled = customMacrosEnabled;
	}

	public static List<String> getIncludeFileExtensions() {
		return includeFileExtensions;
	}

	public static void setIncludeFileExtensions(String[] includeFileExtensions) {
		// A null or empty array falls back to ".asm" and ".mac". For example, a client that sends
		// an empty array gets exactly those two extensions.
		if(includeFileExtensions == null || includeFileExtensions.length == 0) {
            HLASMSettings.includeFileExtensions = Arrays.asList(new String[]{".asm", ".mac"});
        } else {
        	HLASMSettings.includeFileExtensions = Arrays.asList(includeFileExtensions);
        }
	}
  	
  	/**
  	 * Sends the request only when no list is stored for this URI and none was requested before,
  	 * then marks the URI as requested. It returns right away without waiting for the answer. It
  	 * gives an empty list while the map does not exist, and the map's value, possibly null, once
  	 * it does. For example, a first call for URI A on empty state sends one request and returns an
  	 * empty list, and later calls return the same until setIDzLocalMaclibs stores A's list.
  	 */
  	public static List<String> getIDzLocalMaclibsForURI(String uri) {
  		if((idzLocalMaclibs == null || idzLocalMaclibs.get(uri) == null) 
  				&& requestedMaclibs.get(uri) == null) {
  			HLASMLanguageServer.getInstance().requestMaclibs(uri);
  			requestedMaclibs.put(uri, true);
  		}
  		if(idzLocalMaclibs == null) {
  			return Collections.emptyList();
  		}
  		return idzLocalMaclibs.get(uri);
  	}
  	
  	/**
  	 * Creates the map on first use. A second call for the same URI replaces the earlier list.
  	 */
  	public static void setIDzLocalMaclibs(String uri, List<String> maclib) {
  		if(idzLocalMaclibs == null) {
  			idzLocalMaclibs = new HashMap<>();
  		}
  		idzLocalMaclibs.put(uri, maclib);
  	}

	/**
	 * Follows the same flow as the local getter and shares requestedMaclibs. A request already
	 * sent by the local getter therefore stops this one from sending another.
	 */
	public static List<String> getIDzRemoteMaclibsForURI(String uri) {
		if((idzRemoteMaclibs == null || idzRemoteMaclibs.get(uri) == null)
				&& requestedMaclibs.get(uri) == null) {
  			HLASMLanguageServer.getInstance().requestMaclibs(uri);
  			requestedMaclibs.put(uri, true);
  		}
		if(idzRemoteMaclibs == null) {
  			return Collections.emptyList();
  		}
		return idzRemoteMaclibs.get(uri);
	}

	/**
	 * Creates the map on first use and replaces any list already stored for the URI.
	 */
	public static void setIDzRemoteMaclibs(String uri, List<String> maclib) {
		if(idzRemoteMaclibs == null) {
			idzRemoteMaclibs = new HashMap<>();
		}
		idzRemoteMaclibs.put(uri, maclib);
  	}
	
	/**
	 * Used as a method reference in processSettings, once for each open document URI.
	 */
	private static void clearDiagnostics(String uri) {
		HLASMLanguageServer.getInstance().publishClearedDiagnostics(uri);
	}
	
	public static boolean isIDz() {
		// Needs an exact, case-sensitive match of the client name reported by the client, and is
		// false when no name is set.
		if(getClientName() != null && getClientName().equals("IBM Developer for z/OS")) {
			return true;
		}
		return false;
	}
	
	public static boolean maclibsExist() {
		// Because && binds tighter than ||, the AssemblerMacros feature check applies only to the
		// remote list. A non-empty local list alone gives true.
		if((localMaclibs != null && !localMaclibs.isEmpty()) || (remoteMaclibs != null && !remoteMaclibs.isEmpty()) && isFeatureEnabled("AssemblerMacros")) {
			return true;
		}
		return false;
	}
	
	public static boolean idzMaclibsExist() {
		// True as soon as either map has an entry for any URI, even when the stored list is empty.
		// No feature check is made.
		if((idzLocalMaclibs != null && !idzLocalMaclibs.isEmpty()) || (idzRemoteMaclibs != null && !idzRemoteMaclibs.isEmpty())) {
			return true;
		}
		return false;
	}
	
	public static boolean remoteMaclibsExist() {
		// Needs both a non-empty remote list and the AssemblerMacros feature.
		if(getRemoteMaclibs() != null && !getRemoteMaclibs().isEmpty() && isFeatureEnabled("AssemblerMacros")) {
			return true;
		}
		return false;
	}
	
	public static boolean idzRemoteMaclibsExist(String uri) {
		// Calls getIDzRemoteMaclibsForURI twice, which can send a maclib request on the first
		// call. The second call sends nothing, because the URI is already marked as requested.
		if(isIDz() && getIDzRemoteMaclibsForURI(uri) != null && !getIDzRemoteMaclibsForURI(uri).isEmpty() 
				&& isFeatureEnabled("AssemblerMacros")) {
			return true;
		}
		return false;
	}
	
	
}
