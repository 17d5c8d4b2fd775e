package com.ibm.wazi.lsp.rexx.core.parser;

import com.ibm.wazi.lsp.rexx.core.LanguageServerActivator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IRegion;
import org.eclipse.lsp4j.Position;

/**
 * Extracts REXX symbols from strings and documents given a position cursor.
 * A REXX symbol is any sequence of alphanumeric characters as well as the 
 * characters @, #, $, !, ?, ¢, . and _.
 */

class RexxSymbolExtractor {
	
	/**
	 * A static-only utility class. Throwing here also stops instantiation through reflection.
	 */
	private RexxSymbolExtractor() {
		throw new IllegalStateException("Do not create instances.");
	}
	
	/**
	 * Extract the entire symbol present in the document at the given cursor location. 
	 * Returns an empty string if there is no symbol located at or immediately left or right 
	 * of the cursor.
	 * @param document - document being queried
	 * @param cursor - cursor position (line, character)
	 */
	public static String extractSymbol(Document document, Position cursor, boolean decomposeCompoundSymbols) {
		// For an invalid line, getDocumentLine yields "", so the result is "".
		String line = getDocumentLine(document, cursor.getLine());
		if (line.isEmpty()) return "";
		return extractSymbol(line, cursor.getCharacter(), decomposeCompoundSymbols);
	}
	
	/**
	 * Get the string contents of the given line in the document.
	 * @param document - Document containing the line.
	 * @param line - Line number in the document.
	 * @return Line contents as a String.
	 */
	public static String getDocumentLine(Document document, int line) {
		String text = "";
		try {
			// The line region excludes the line delimiter, so the returned text never ends in a
			// line break.
			IRegion information = document.getLineInformation(line);
			text = document.get(information.getOffset(), information.getLength());
		} catch (BadLocationException e) {
			LanguageServerActivator.logException("Accessed a document at an invalid line number.", e);
		}
		return text;
	}
		
	/**
	 * Extract the entire symbol containing the character at the given index from the 
	 * given string.
	 * 
	 * For example, extractSymbol("one.two.three", 5, false) would return "one.two.three"
	 * while extractSymbol("one.two.three", 5, true) would return "two"
	 * @param string - String containing the symbol.
	 * @param offset - Index of the character for which to extract the symbol.
	 * @param decomposeCompoundSymbols - Set true to break down compound symbols 
	 * into 'word' segments instead of returning the entire compound symbol. Set 
	 * false to return the entire compound symbol.
	 */
	public static String extractSymbol(String string, int offset, boolean decomposeCompoundSymbols) {
		String symbol = "";
		int length = string.length();
		// The scan goes left from offset - 1 and right from offset, so a cursor just past the last
		// character still finds the symbol. For "ab cd" at offset 2, the result is "ab". The
		// offset must not exceed the string length, or charAt throws.
		int i = offset - 1;
		int j = offset;
		
		for (; i >= 0; i--) {
			char character = string.charAt(i);
			if (!isSymbolCharacter(character)) break;
			symbol = character + symbol;
		}
		
		for (; j < length; j++) {
			char character = string.charAt(j);
			if (!isSymbolCharacter(character)) break;
			symbol = symbol + character;
		}
		
		if (decomposeCompoundSymbols && isCompoundSymbol(symbol)) {
			// After the left scan, i + 1 is the index of the symbol's first character, so this is
			// the cursor's index inside the symbol. For "one.two.three" at offset 5, i ends at -1,
			// index 5 gives "two".
			symbol = extractSegment(symbol, offset - (i + 1));
		}
		
		return symbol;
	}
	
	/**
	 * Extract segment located at the given index from the given string. Returns entire 
	 * string if there are no periods present. The first segment keeps its trailing period.
	 * @param string - String containing the segment.
	 * @param segmentIndex - Index of the character we are 'targeting' (i.e. the one at
	 * intellicommand).
	 * @return Compound symbol segment.
	 */
	private static String extractSegment(String string, int segmentIndex) {
		// A period belongs to the segment before it, and only the first segment keeps its period.
		// In "one.two.three", index 3 gives "one." and index 7 gives "two". With no period,
		// indexOf returns -1, the first test fails for any non-negative index, and the whole
		// string is returned.
		int pointer = 0;
		int previous = pointer;
		int cursor = string.indexOf('.');
		
		if (previous <= segmentIndex && segmentIndex <= cursor) {
			return string.substring(previous, cursor + 1);
		}
		
		previous = cursor + 1;
		cursor = string.indexOf('.', previous);
		
		while (cursor != -1) {
			if (previous <= segmentIndex && segmentIndex <= cursor) {
				return string.substring(previous, cursor);
			}
			previous = cursor + 1;
			cursor = string.indexOf('.', previous);
		}
		
		return string.substring(previous, string.length());
	}
	
	/**
	 * Returns the number of periods in the given string.
	 * @param string - String to count periods in.
	 */
	private static long numberOfPeriods(String string) {
		return string.chars().filter(ch -> ch == '.').count();
	}
	
	/**
	 * A valid REXX constant symbol is any symbol that starts with a number or 
	 * a period and is not a compound symbol. Empty strings are not regarded as 
	 * valid REXX constant symbols.
	 * @param string - String to test for REXX constant status.
	 * @return true if the string is a REXX constant, false otherwise.
	 */
	private static boolean isConstantSymbol(String string) {
		if (string.isEmpty()) return false;
		if (isCompoundSymbol(string)) return false;
		char first = string.charAt(0);
		return (isPeriod(first) || isNumber(first));
	}
	
	/**
	 * Returns true if the given string is a REXX compound symbol, false otherwise.
	 * A valid REXX compound symbol is any symbol of at least three characters that 
	 * contains a period and does not begin with a period or a number. The ending 
	 * character may be a period, unless there is only one period in the symbol, 
	 * where then the symbol cannot end with a period.
	 * Empty strings are not REXX compound symbols.
	 * @param string - String to test for REXX compound symbol status.
	 * @return true if the string is a REXX compound symbol, false otherwise.
	 */
	public static boolean isCompoundSymbol(String string) {
		int length = string.length();
		if (length < 3) return false;
		
		long numPeriods = string.chars().filter(ch -> ch == '.').count();
		if (numPeriods == 0) return false;
		
		// A symbol with a single period that is its last character, like "stem.", 
		// is not treated as a compound symbol
		char last = string.charAt(length - 1);
		// With two or more periods a trailing period is allowed, so "a.b." is compound but "ab."
		// is not. Strings under three characters, such as "a.", were already rejected.
		if (numPeriods == 1 && isPeriod(last)) return false;
		
		char first = string.charAt(0);
		return !(isNumber(first) || isPeriod(first));
	}
	
	/**
	 * Returns true if the given string is at least two characters long, contains
	 * at least one period and does not begin with a number or a period. It does 
	 * not require the string to end with a period.
	 * @param string - String to test for REXX compound symbol stem status.
	 * @return true if the string is of this stem case, false otherwise.
	 */
	public static boolean isCompoundSymbolStem(String string) {
		// Unlike isCompoundSymbol, this accepts "a." and "stem.", which is what lets the first
		// segment of a compound symbol qualify.
		if (string.length() < 2) return false;
		if (numberOfPeriods(string) == 0) return false;
		if (isNumber(string.charAt(0)) || isPeriod(string.charAt(0))) return false;
		return true;
	}
	
	/**
	 * Returns true if the given character is a valid REXX symbol character, false 
	 * otherwise.
	 * @param character - Character to be tested.
	 * @return true if the character is a valid REXX symbol character, false otherwise.
	 */
	public static boolean isSymbolCharacter(char character) {
		// Only ASCII letters count, so accented letters end a symbol. The period is included, so
		// symbols span the whole compound name.
		return (isNumber(character) || isLetter(character) || isValidPunctuation(character));
	}
	
	/**
	 * Returns true if the given character is a number between 0 and 9, false otherwise.
	 * @param character - Character to be tested.
	 * @return true if the character is a valid REXX number character, false otherwise.
	 */
	private static boolean isNumber(char character) {
		if (character >= '0' && character <= '9') return true;
		return false;
	}
	
	/**
	 * Returns true if the given character is a letter, false otherwise.
	 * @param character - Character to be tested.
	 * @return true if the character is a valid REXX letter character, false otherwise.
	 */
	private static boolean isLetter(char character) {
		if ((character >= 'a' && character <= 'z') || (character >= 'A' && character <= 'Z')) return true;
		return false;
	}
	
	/**
	 * Returns true if the given character is a period, false otherwise.
	 * @param character - Character to be tested.
	 * @return true if the character is a valid REXX period character, false otherwise.
	 */
	public static boolean isPeriod(char character) {
		if (character == '.') return true;
		return false;
	}
	
	/**
	 * Returns true if the given character is a valid non-alphanumeric REXX symbol
	 * character, false otherwise.
	 * @param character - Character to be tested.
	 * @return true if the character is a valid (non-alphanumerical) REXX symbol 
	 * character, false otherwise.
	 */
	private static boolean isValidPunctuation(char character) {
		if (character == '@' || character == '#' || character == '$' || 
			character == '¢' || character == '.' || character == '!' ||
			character == '?' || character == '_') return true;
		return false;
	}
}
