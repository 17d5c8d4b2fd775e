/*
 * Holds names for semantic token types and token modifiers. The first group and the modifier group
 * spell the standard LSP names exactly, and the z-prefixed group adds custom type names alongside
 * them.
 */
package com.ibm.wazi.lsp.common.core.lsp;

/**
 * Collection of shared string constants.
 */
public class Constants {
	public static final String CLASS = "class";
	public static final String COMMENT = "comment";
	public static final String DECORATOR = "decorator";
	public static final String ENUM = "enum";
	public static final String ENUM_MEMBER = "enumMember";
	public static final String EVENT = "event";
	public static final String FUNCTION = "function";
	public static final String INTERFACE = "interface";
	public static final String KEYWORD = "keyword";
	public static final String LABEL = "label";
	public static final String MACRO = "macro";
	public static final String METHOD = "method";
	public static final String NAMESPACE = "namespace";
	public static final String NUMBER = "number";
	public static final String OPERATOR = "operator";
	public static final String PARAMETER = "parameter";
	public static final String PROPERTY = "property";
	public static final String REGEXP = "regexp";
	public static final String STRING = "string";
	public static final String STRUCT = "struct";
	public static final String TYPE = "type";
	public static final String TYPE_PARAMETER = "typeParameter";
	public static final String VARIABLE = "variable";

	/**
	 * These are custom token type names outside the standard LSP set. Keep their spelling stable,
	 * because a token type is matched by its exact string.
	 */
	public static final String ZVARIABLE = "zVariable";
	public static final String ZFUNCTION = "zFunction";
	public static final String ZMACRO = "zMacro";
	public static final String ZPREPROCESSOR = "zPreprocessor";
	public static final String ZLABEL = "zLabel";

	/**
	 * These are token modifier names rather than types. In LSP a token may carry several modifiers
	 * at once but has exactly one type.
	 */
	public static final String ABSTRACT = "abstract";
	public static final String ASYNC = "async";
	public static final String DECLARATION = "declaration";
	public static final String DEFAULT_LIBRARY = "defaultLibrary";
	public static final String DEFINITION = "definition";
	public static final String DEPRECATED = "deprecated";
	public static final String DOCUMENTATION = "documentation";
	public static final String MODIFICATION = "modification";
	public static final String READONLY = "readonly";
	public static final String STATIC = "static";

	/**
	 * All members are static constants, so the class is never instantiated.
	 */
	private Constants() {
		// Prevent instantiation
	}
}
