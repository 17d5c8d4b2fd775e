/*
 * Holds the REXX core's translatable strings as resource bundles, each filed under its key
 * constant. The constructor loads every bundle at once and registers it in the inherited bundles
 * map, where lookups by key can find it.
 */
package com.ibm.wazi.lsp.rexx.core.i18n;

import com.ibm.wazi.lsp.common.localization.BundleMessages;

import java.util.ResourceBundle;

/**
 * I18N Messages class, to externalize strings that will be translated.
 *
 */
public class Messages extends BundleMessages {
	/**
	 * Each bundle's base name is this prefix plus its key, e.g. "com.ibm.wazi.lsp.rexx.core." +
	 * "Title".
	 */
	private static final String BASE = "com.ibm.wazi.lsp.rexx.core.";
	public static final String TITLE = "Title";
	public static final String BUILTIN_FUNCTION_NAME = "BuiltInFunctionName";
	public static final String BUILTIN_FUNCTION_DETAIL = "BuiltInFunctionDetail";
	public static final String KEYWORD_INSTRUCTION_NAME = "KeywordInstructionName";
	public static final String KEYWORD_INSTRUCTION_DETAIL = "KeywordInstructionDetail";
	public static final String INCLUDE_DIRECTIVE = "IncludeDirective";

	/**
	 * ResourceBundle.getBundle throws MissingResourceException for any absent bundle, so
	 * construction fails unless all six exist.
	 */
	public Messages() {
		super();
		bundles.put(TITLE, ResourceBundle.getBundle(BASE + TITLE));
		bundles.put(BUILTIN_FUNCTION_NAME, ResourceBundle.getBundle(BASE + BUILTIN_FUNCTION_NAME));
		bundles.put(BUILTIN_FUNCTION_DETAIL, ResourceBundle.getBundle(BASE + BUILTIN_FUNCTION_DETAIL));
		bundles.put(KEYWORD_INSTRUCTION_NAME, ResourceBundle.getBundle(BASE + KEYWORD_INSTRUCTION_NAME));
		bundles.put(KEYWORD_INSTRUCTION_DETAIL, ResourceBundle.getBundle(BASE + KEYWORD_INSTRUCTION_DETAIL));
		bundles.put(INCLUDE_DIRECTIVE, ResourceBundle.getBundle(BASE + INCLUDE_DIRECTIVE));
	}
}
