/*
 * Loads a classpath resource as UTF-8 text and parses it into a Gson JsonObject. resourceToJSON
 * calls resourceToString, which opens the stream and passes it to convertToString to read in
 * 1024-byte chunks. A missing resource yields null at every step.
 */
package com.ibm.wazi.lsp.common.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ResourceReader {

	private ResourceReader() {
		throw new IllegalStateException("Do not create instances");
	}

	public static JsonObject resourceToJSON(String path) {
		String resource = resourceToString(path);
		if (resource != null) {
			return JsonParser.parseString(resource).getAsJsonObject();
		}
		return null;
	}

	private static String resourceToString(String path) {
		// The leading slash makes the path absolute from the classpath root rather than relative
		// to this class's package.
		return convertToString(ResourceReader.class.getResourceAsStream("/" + path));
	}

	private static String convertToString(InputStream stream) {
		if (null == stream) {
			return null;
		}

		// Collect the stream contents in memory
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		byte[] data = new byte[1024];
		int number;
		try (InputStream input = stream) {
			while ((number = stream.read(data, 0, data.length)) != -1)
				buffer.write(data, 0, number);

			buffer.flush(); // Optional, the in-memory buffer holds no external resource
		} catch (IOException exception) {
			// The exception is logged but not rethrown, so the bytes read before the failure are
			// still returned and the text may be partial rather than null.
			Logger.logException("Failed to convert input stream to string.", exception);
		}

		return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
	}

}
