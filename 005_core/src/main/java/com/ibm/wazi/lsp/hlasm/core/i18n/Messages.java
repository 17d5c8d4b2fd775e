/*
 * Registers the HLASM core resource bundles in the inherited bundles map, each keyed by its short
 * name.
 */
package com.ibm.wazi.lsp.hlasm.core.i18n;

import com.ibm.wazi.lsp.common.localization.BundleMessages;

import java.util.ResourceBundle;

public class Messages extends BundleMessages {

    /**
     * Prefix for bundle base names, so TITLE loads the bundle com.ibm.wazi.lsp.hlasm.core.Title.
     */
    private final static String BASE = "com.ibm.wazi.lsp.hlasm.core.";

    public Messages() {
        bundles.put(TITLE, ResourceBundle.getBundle(BASE + TITLE));
        bundles.put(INSTRUCTION_NAME, ResourceBundle.getBundle(BASE + INSTRUCTION_NAME));
    }

    public static final String TITLE = "Title";

    public static final String INSTRUCTION_NAME = "InstructionName";
}
