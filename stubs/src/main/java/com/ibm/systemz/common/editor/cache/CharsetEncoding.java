/*
 * Working replacement for the code page helper: encodes, decodes and measures text in a code page
 * with java.nio.charset. The code page is named as the clients name it ("IBM-1047", "IBM-037",
 * "IBM01140", "IBM933", "UTF-8", CCSID 1208/1200); a name Java does not know falls back to UTF-8.
 */
package com.ibm.systemz.common.editor.cache;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

public class CharsetEncoding {

	private static final Pattern NUMBERED = Pattern.compile("(?i)(?:IBM|CP|CCSID)[-_]?0*(\\d+)");

	private final Charset charset;

	public CharsetEncoding(String codePage) {
		this.charset = toCharset(codePage);
	}

	static Charset toCharset(String codePage) {
		if (codePage == null || codePage.isBlank()) {
			return StandardCharsets.UTF_8;
		}
		String name = codePage.trim();
		if (isSupported(name)) {
			return Charset.forName(name);
		}
		Matcher m = NUMBERED.matcher(name);
		if (m.matches()) {
			String number = m.group(1);
			switch (number) {
			case "1208":
				return StandardCharsets.UTF_8;
			case "1200":
				return StandardCharsets.UTF_16BE;
			default:
				for (String candidate : new String[] { "IBM" + number, "Cp" + number, "Cp0" + number,
						"ibm-" + number, "x-IBM" + number }) {
					if (isSupported(candidate)) {
						return Charset.forName(candidate);
					}
				}
			}
		}
		return StandardCharsets.UTF_8;
	}

	private static boolean isSupported(String name) {
		try {
			return Charset.isSupported(name);
		} catch (IllegalCharsetNameException e) {
			return false;
		}
	}

	public String decodeBytesToString(byte[] bytes) {
		return new String(bytes, charset);
	}

	public byte[] encodeStringToBytes(String text) {
		return text.getBytes(charset);
	}

	/** True when a character of this code page can take more than one byte (DBCS, MBCS, UTF-8). */
	public boolean containsMultipleByteCharacters() {
		return charset.canEncode() && charset.newEncoder().maxBytesPerChar() > 1.0f;
	}

	public int getByteLength(String text) {
		return encodeStringToBytes(text).length;
	}

	/**
	 * Returns how many characters of the line (without its delimiter) fit in maxBytes bytes of this
	 * code page, i.e. the offset in the line of the first character past the byte limit.
	 */
	public int calculateCharOffsetForByteLimit(IDocument document, int line, int maxBytes)
			throws BadLocationException {
		IRegion info = document.getLineInformation(line);
		String text = document.get(info.getOffset(), info.getLength());
		// The encoded length grows with the prefix length, so the longest prefix that fits is found
		// by bisection.
		int low = 0;
		int high = text.length();
		while (low < high) {
			int mid = (low + high + 1) >>> 1;
			if (getByteLength(text.substring(0, mid)) <= maxBytes) {
				low = mid;
			} else {
				high = mid - 1;
			}
		}
		if (low > 0 && low < text.length() && Character.isHighSurrogate(text.charAt(low - 1))) {
			low--;
		}
		return low;
	}

	/**
	 * Returns the offset of the character the byte at byteOffset belongs to: the number of
	 * characters decoded from the bytes before it. A shift byte (SO/SI) gives the offset of the
	 * character that follows it.
	 */
	public int decodeByteOffsetToCharOffset(byte[] bytes, int byteOffset) {
		CharsetDecoder decoder = newDecoder();
		int length = Math.min(byteOffset, bytes.length);
		CharBuffer out = CharBuffer.allocate((int) (length * decoder.maxCharsPerByte()) + 2);
		decoder.decode(ByteBuffer.wrap(bytes, 0, length), out, false);
		return out.position();
	}

	CharsetDecoder newDecoder() {
		return charset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
	}
}
