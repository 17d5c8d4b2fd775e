package com.ibm.wazi.lsp.common.core.handlers;

import java.util.Map;
import java.util.SortedMap;

import org.eclipse.jface.text.IRegion;

/**
 * Result of a preprocessor diff. Both maps are stored and returned as given, so changes made
 * through a getter affect this object.
 */
public class PreprocessorDifferenceOutput {
	/**
	 * Keyed by region in the original text, ordered by offset; each value is the text that
	 * replaces that region.
	 */
	private SortedMap<IRegion, String> statements;
	private Map<Integer, String> texts;

	/**
	 * Constructor for {@link PreprocessorDifferenceOutput}.
	 *
	 * @param statements the map of differences created by the preprocessor
	 * @param texts the replacement text, mapped to the line numbers of the original document
	 */
    public PreprocessorDifferenceOutput(SortedMap<IRegion, String> statements, Map<Integer, String> texts) {
        this.statements = statements;
        this.texts = texts;
    }

    /**
     * Gets the statements that the preprocessor adds
     *
     * @return the map of statements with the locations
     */
    public SortedMap<IRegion, String> getStatements() {
        return statements;
    }

    /**
     * Gets the replacement texts by line number
     *
     * @return the texts map
     */
    public Map<Integer, String> getTexts() {
        return texts;
    }
}
