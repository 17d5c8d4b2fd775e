package com.ibm.wazi.lsp.hlasm.core.parser;

public class HLASMStringUtils {

	/**
	 * Right-pads a String to the specified length with spaces
	 * 
	 * @param str - input string
	 * @param len - size of padded string
	 * @return - right-padded string
	 */
	public static String rightPad(String str, int len) {
		// Text longer than len is returned unchanged, never cut. A len below 1 makes the format
		// string invalid, and format throws.
		return String.format("%-" + len + "s", str);
	}
	
	/**
	 * Creates a String of the given character with the given length.
	 * 
	 * @param c - input char
	 * @param length - size of string to create
	 * @return string of char c 
	 */
	public static String repChar(char c, int length) {
		// A negative length throws NegativeArraySizeException. Zero gives an empty string.
		char[] buffer = new char[length];
		
		for (int i = length - 1; i >= 0; i--) {
			buffer[i] = c;
		}
		
		return new String(buffer);
	}
}
