package com.ibm.wazi.lsp.common.core.feature;

import com.ibm.wazi.lsp.common.telemetry.ServerLanguage;

import org.eclipse.lsp4j.MarkupContent;

/**
 * Class for methods shared by hover features
 */
public class HoverFeatureUtils {
    private HoverFeatureUtils() {
        throw new IllegalStateException("Do not create instances."); //$NON-NLS-1$
    }

    /**
     * Formats the hover into something presentable. Ensures that code comes back as
     * code.
     * 
     * @param msg  the message response
     * @param lang the language type for formatting
     * @return a formatted string that represents the response
     */
    public static MarkupContent formatHoverContent(String msg, ServerLanguage lang) {
        // A null or empty message gives empty plaintext rather than an empty code block.
        if (msg == null || msg.isEmpty()){
            return new MarkupContent("plaintext", ""); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Builds a fenced code block tagged with the language name, so the client renders the text
        // as code.
        StringBuilder bldr = new StringBuilder();
        bldr.append("```"); //$NON-NLS-1$
        bldr.append(lang.getLanguage());
        bldr.append(System.lineSeparator());
        // Caps the text at 20000 characters. A 25000-character message keeps its first 20000,
        // followed by a "..." line.
        bldr.append(msg.substring(0, Math.min(20000, msg.length())));
        if (msg.length() > 20000){
            bldr.append(System.lineSeparator());
            bldr.append("..."); //$NON-NLS-1$
        }
        bldr.append(System.lineSeparator());
        bldr.append("```"); //$NON-NLS-1$

        return new MarkupContent("markdown", bldr.toString()); //$NON-NLS-1$
    }
}
