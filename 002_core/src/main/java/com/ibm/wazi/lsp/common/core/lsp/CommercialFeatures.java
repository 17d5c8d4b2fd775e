/*
 * Holds the string keys of features that can be switched on per client.
 * InitializationOptions.isFeatureEnabled checks for such a key in the client's enabled list using
 * an exact, case-sensitive match, so callers should pass these constants rather than retyped
 * strings.
 */
package com.ibm.wazi.lsp.common.core.lsp;

/**
 *  Names of possible features that may be commercially enabled.
 */
public final class CommercialFeatures {

	public static final String ASSEMBLER_MACROS = "AssemblerMacros";

	public static final String AGENT_MODE = "AgentMode";

	public static final String CONTROL_FLOW_GRAPH = "ControlFlowGraph";
	
	public static final String DATA_FLOW_GRAPH = "DataFlowGraph";
	
	public static final String DATA_ELEMENTS_TABLE = "DataElementsTable";

	public static final String HEX_LINE_EDITOR = "HexLineEditor";
	
	public static final String LANGUAGE_DETECTION = "LanguageDetection";

	public static final String PREPROCESSOR = "Preprocessor";

	public static final String RESOURCES_TABLE = "ResourcesTable";

	/**
	 * The enabled list must carry this string value, not the field name.
	 */
	public static final String RCE = "RemoteConnectionEmulator";

	public static final String USER_BUILD = "UserBuildProblemsView";

	public static final String ZCODESCAN = "ZCodeScan";
	
	public static final String USERBUILD_V2 = "UserBuildV2";


	// Private constructor to prevent instantiation of this class
	private CommercialFeatures() {}
	
}
