package com.ibm.wazi.lsp.common.link;

import com.ibm.wazi.lsp.common.protocol.RequestDocumentParams;
import com.ibm.wazi.lsp.common.protocol.RequestDocumentResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers which document URI the client answered for each document request, so that the same
 * request need not be sent again.
 */
public class RequestDocumentMap {

	private final Map<RequestDocumentParams, String> uris = new ConcurrentHashMap<>();

	/**
	 * @return the URI answered for these parameters, or null
	 */
	public String get(RequestDocumentParams params) {
		return uris.get(params);
	}

	/**
	 * Records the URI of the response's document; the response must hold a document.
	 */
	public void put(RequestDocumentParams params, RequestDocumentResponse response) {
		uris.put(params, response.getTextDocument().getUri());
	}

	/**
	 * Forgets every request that was answered with this URI.
	 */
	public void remove(String uri) {
		uris.values().removeIf(uri::equals);
	}

	public void clear() {
		uris.clear();
	}
}
