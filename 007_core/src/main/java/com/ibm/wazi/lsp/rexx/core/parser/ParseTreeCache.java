/*
 * Caches one parse tree per document URI, together with the document version it was parsed from,
 * and hands a tree back only when the requested version matches. Both maps are written and cleared
 * together, so a URI has an entry in both or in neither.
 */
package com.ibm.wazi.lsp.rexx.core.parser;

import com.ibm.wazi.lsp.rexx.dependency.grammar.RexxParser;

import java.util.HashMap;

public class ParseTreeCache {

	private final HashMap<String, Integer> versions = new HashMap<>();
	private final HashMap<String, RexxParser.Program_Context> trees = new HashMap<>();

	public ParseTreeCache() {

	}

	public RexxParser.Program_Context getParseTree(String uri, int version) {
		Integer cachedVersion = this.versions.get(uri);

		// Cache is not initialized
		boolean cachedVersionDoesNotExist = cachedVersion == null;
		if (cachedVersionDoesNotExist) {
			return null;
		}

		// Cache version is not current
		boolean cachedVersionIsNotCurrent = version != cachedVersion;
		if (cachedVersionIsNotCurrent) {
			return null;
		}

		return this.trees.get(uri);
	}

	public void setParseTree(String uri, int version, RexxParser.Program_Context tree) {
		this.versions.put(uri, version);
		this.trees.put(uri, tree);
	}

	public void removeParseTree(String uri) {
		this.versions.remove(uri);
		this.trees.remove(uri);
	}
}
