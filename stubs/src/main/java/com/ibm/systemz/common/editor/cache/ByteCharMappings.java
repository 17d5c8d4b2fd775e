/*
 * Working replacement for the byte/character mapping of a text in a code page: decodes the bytes
 * with java.nio.charset one byte at a time and records which bytes each character came from.
 */
package com.ibm.systemz.common.editor.cache;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.List;

public class ByteCharMappings {

	private final int[] byteToChar;
	private final int[][] charToBytes;

	private ByteCharMappings(int[] byteToChar, int[][] charToBytes) {
		this.byteToChar = byteToChar;
		this.charToBytes = charToBytes;
	}

	/**
	 * Maps the bytes of text (as encoded in the given code page) to its characters. Each character
	 * owns the bytes it was decoded from, in ascending order; a shift byte (SO/SI) belongs to the
	 * character that follows it. Bytes after the last character map to the character count.
	 */
	public static ByteCharMappings create(CharsetEncoding encoding, String text, byte[] bytes) {
		CharsetDecoder decoder = encoding.newDecoder();
		ByteBuffer in = ByteBuffer.wrap(bytes);
		CharBuffer out = CharBuffer.allocate((int) (bytes.length * decoder.maxCharsPerByte()) + text.length() + 2);
		int[] byteToChar = new int[bytes.length];
		List<int[]> charToBytes = new ArrayList<>(text.length());
		int pending = 0;
		for (int i = 0; i <= bytes.length; i++) {
			int before = out.position();
			if (i < bytes.length) {
				in.limit(i + 1);
				decoder.decode(in, out, false);
			} else {
				decoder.decode(in, out, true);
				decoder.flush(out);
			}
			int produced = out.position() - before;
			int last = Math.min(i, bytes.length - 1);
			if (produced > 0 && pending <= last) {
				int[] owned = new int[last - pending + 1];
				for (int b = pending; b <= last; b++) {
					owned[b - pending] = b;
					byteToChar[b] = before;
				}
				for (int c = 0; c < produced; c++) {
					charToBytes.add(owned);
				}
				pending = last + 1;
			}
		}
		for (int b = pending; b < bytes.length; b++) {
			byteToChar[b] = charToBytes.size();
		}
		return new ByteCharMappings(byteToChar, charToBytes.toArray(new int[0][]));
	}

	/** For each byte, the index of the character it belongs to. */
	public int[] getByteToChar() {
		return byteToChar;
	}

	/** For each character, the indexes of its bytes, the highest last. */
	public int[][] getCharToBytes() {
		return charToBytes;
	}
}
