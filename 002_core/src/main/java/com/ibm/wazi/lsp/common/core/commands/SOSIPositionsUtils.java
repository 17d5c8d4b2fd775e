package com.ibm.wazi.lsp.common.core.commands;

import com.ibm.systemz.common.editor.cache.CharsetEncoding;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for detecting SOSI (Shift Out / Shift In) byte positions within
 * an EBCDIC document.
 *
 * <p>In IBM mainframe EBCDIC encoding, the byte {@code 0x0E} (labelled SO,
 * Shift Out) switches the current character set to a double-byte (DBCS)
 * character set, and {@code 0x0F} (SI, Shift In) switches back to the single-
 * byte (SBCS) character set.
 *
 * <p>{@link #getSosiPositions(String, String)} identifies every SO/SI byte in
 * the encoded document and returns their character offsets.
 */
public class SOSIPositionsUtils {

	/**
	 * Private constructor, class contains only static methods.
	 */
	private SOSIPositionsUtils() {
	}

	/**
	 * Returns the character offsets of each SO (0x0E) or SI (0x0F) byte in the
	 * encoded representation of {@code documentText}.
	 *
	 * <p>The encoding used is determined by {@code codePage} (e.g.
	 * {@code "IBM933"}). Byte offsets are converted to character offsets using
	 * {@link CharsetEncoding#decodeByteOffsetToCharOffset}.
	 *
	 * <p>If {@code codePage} does not contain multiple byte characters
	 * an empty list is returned immediately, without encoding the document.
	 *
	 * @param documentText the text to scan
	 * @param codePage     the code-page name, e.g. {@code "IBM933"}
	 * @return list of character offsets of each SO and SI byte, in byte order
	 */
	public static List<Integer> getSosiPositions(String documentText, String codePage) {
		CharsetEncoding cs = new CharsetEncoding(codePage);
		List<Integer> sosiPositions = new ArrayList<>();

		if (!cs.containsMultipleByteCharacters()) {
			return sosiPositions;
		}

		byte[] docBytes = cs.encodeStringToBytes(documentText);

		/* add all sosiPositions */
		for (int i = 0; i < docBytes.length; i++) {
			if ((docBytes[i] == 0x0E) || (docBytes[i] == 0x0F)) {
				int charOffset = cs.decodeByteOffsetToCharOffset(docBytes, i);
				sosiPositions.add(charOffset);
			}
		}

		return sosiPositions;
	}
	
}
