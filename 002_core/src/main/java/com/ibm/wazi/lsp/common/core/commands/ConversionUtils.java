package com.ibm.wazi.lsp.common.core.commands;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.ibm.systemz.common.editor.cache.ByteCharMappings;
import com.ibm.systemz.common.editor.cache.CharsetEncoding;

import java.util.ArrayList;
import java.util.List;

/**
 * Language-agnostic utility class for conversion operations between strings,
 * bytes, and character/byte mappings.
 */
public class ConversionUtils {

	/**
	 * Character to byte position mappings.
	 */
	public static class CharByteMappings {
		/**
		 * byteToChar is indexed by byte position. charToBytes holds, for each character, the byte
		 * positions it occupies, with the highest position last.
		 */
		private final int[] byteToChar;
		private final int[][] charToBytes;

		public CharByteMappings(int[] byteToChar, int[][] charToBytes) {
			// The arrays are stored without copying, and the getters return the same arrays.
			this.byteToChar = byteToChar;
			this.charToBytes = charToBytes;
		}

		public int[] getByteToChar() {
			return byteToChar;
		}

		public int[][] getCharToBytes() {
			return charToBytes;
		}
	}

	// Private constructor to prevent instantiation
	private ConversionUtils() {
		// Utility class - no instances
	}

	/**
	 * Safely converts an argument to a String.
	 * Handles JsonElement strings (strips quotes) and other types.
	 *
	 * @param arg The argument to convert
	 * @return String representation of the argument
	 */
	public static String getStringArg(Object arg) {
		// A JSON string primitive is unwrapped without its quotes. Any other object goes through
		// String.valueOf, so a null argument becomes the text "null".
		if (arg instanceof JsonElement) {
			return ((JsonElement) arg).getAsString();
		} else {
			return String.valueOf(arg);
		}
	}

	/**
	 * Converts a byte array to a string using the specified code page.
	 *
	 * @param bytes The byte array to convert
	 * @param codePage The code page identifier (e.g., "IBM01140")
	 * @return String representation of the byte array
	 */
	public static String bytesToString(byte[] bytes, String codePage) {
		// A new CharsetEncoding is built on every call; nothing is cached between calls.
		CharsetEncoding cs = new CharsetEncoding(codePage);
		return cs.decodeBytesToString(bytes);
	}

	/**
	 * Converts a string to a byte array using the specified code page.
	 *
	 * @param str The string to convert
	 * @param codePage The code page identifier (e.g., "IBM01140")
	 * @return Byte array representation of the string
	 */
	public static byte[] stringToBytes(String str, String codePage) {
		CharsetEncoding cs = new CharsetEncoding(codePage);
		return cs.encodeStringToBytes(str);
	}

	/**
	 * Converts a JSON array to a byte array.
	 *
	 * @param jsonArray The JSON array containing byte values
	 * @return Byte array representation
	 */
	public static byte[] jsonArrayToBytes(JsonArray jsonArray) {
		// Each element is read with getAsByte. An empty JSON array gives an empty byte array.
		byte[] bytes = new byte[jsonArray.size()];
		for (int i = 0; i < jsonArray.size(); i++) {
			bytes[i] = jsonArray.get(i).getAsByte();
		}
		return bytes;
	}

	/**
	 * Converts a byte array to a list of unsigned integers.
	 *
	 * @param bytes The byte array to convert
	 * @return List of unsigned byte values as integers
	 */
	public static List<Integer> bytesToUnsignedInts(byte[] bytes) {
		List<Integer> byteValues = new ArrayList<>(bytes.length);
		for (byte b : bytes) {
			// Masking with 0xFF undoes sign extension; for example, byte -64 (0xC0) becomes 192.
			int unsignedByte = 0xFF & b;
			byteValues.add(unsignedByte);
		}
		return byteValues;
	}

	/**
	 * Gets character-byte mappings for the given string, bytes, and code page.
	 *
	 * @param string The string
	 * @param bytes The byte array
	 * @param codePage The code page identifier
	 * @return CharByteMappings containing the mapping information
	 */
	public static CharByteMappings getCharByteMappings(String string, byte[] bytes, String codePage) {
		CharsetEncoding cs = new CharsetEncoding(codePage);
		ByteCharMappings mapping = ByteCharMappings.create(cs, string, bytes);
		return new CharByteMappings(mapping.getByteToChar(), mapping.getCharToBytes());
	}
}
