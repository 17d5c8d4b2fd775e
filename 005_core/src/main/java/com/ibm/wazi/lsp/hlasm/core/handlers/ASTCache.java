package com.ibm.wazi.lsp.hlasm.core.handlers;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;
import com.ibm.wazi.lsp.common.core.sync.StatusProvider;
import com.ibm.wazi.lsp.hlasm.core.HLASMLanguageServer;
import com.ibm.wazi.lsp.hlasm.core.parser.AST;
import com.ibm.wazi.lsp.hlasm.core.parser.HLASMTokenParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.jface.text.Document;

/**
 * Keeps two stores: a Guava loading cache that expires and reparses on demand, and a plain map
 * holding the last AST that get() returned for each URI.
 */
public class ASTCache {

	/**
	 * Entries are replaced only by a successful get(). invalidate() and cache expiry never touch
	 * this map, so an old AST stays here until the next successful parse.
	 */
	private static Map<String, AST> cachedAstMap = Collections.synchronizedMap(new HashMap<>()); // contains last known good AST

	private static final CacheLoader<String, AST> astCacheLoader = new CacheLoader<>() {
		
		@Override
		public AST load(String uri) {
			DocumentsHandler dh = DocumentsHandler.getDocumentsHandler();
			Document document = dh.getDocument(uri);
			// Parses the full current text of the document. If this returns null, Guava raises
			// InvalidCacheLoadException in get(), and that exception is caught below.
			return HLASMTokenParser.parse(document.get(), uri);
		}
	};

	private static LoadingCache<String, AST> instance;

	//initialize cache singleton
	private static LoadingCache<String, AST> getInstance() {
		if (instance == null) {
			// Entries are dropped two minutes after their last access, or once 1000 URIs are held.
			// The next get() for a dropped URI parses the document again.
			instance = CacheBuilder.newBuilder().maximumSize(1000).expireAfterAccess(2, TimeUnit.MINUTES)
					.build(astCacheLoader);
		}
		return instance;
	}

	/* Gets parse tree from ASTCache. If the cache could not load the parse tree, null is returned.
	 * Get method in Loading Cache interface will load parse tree if it's expired/unavailable based on CacheLoader<K, V> loader of ASTCache object.
	 * Method plays role of compute-if-absent */
	public static AST get(String uri) {
		AST ast = null;
		try {
			ast = getInstance().get(uri);
			cachedAstMap.put(uri, ast); // remembered as the last known good AST
		} catch (ExecutionException | CacheLoader.InvalidCacheLoadException e) {
			LanguageServerPlugin.logInfo("Parse tree was not cached most likely because it became outdated.");
		}
		return ast;
	}
	
	/**
	 * Immediately returns the last known good AST for the given URI.
	 * May return null if the file was not yet parsed and cached.
	 * 
	 * @param uri
	 * @return The last cached AST for the URI, or null
	 */
	public static AST getLastGoodAST(String uri) {
		return cachedAstMap.get(uri);
	}
	
	/** 
	 * Same as getLastGoodAST() but will block until an AST is available and the document is not syncing,
	 * i.e. it will not return null unless an error occurred or the wait timed out
	 * @param uri
	 * @return The current most up-to-date AST for the file as soon as available
	 */
	public static AST awaitLastGoodAST(String uri) {
		Callable<AST> getAST = () -> {
			AST node;  // polled until an AST is cached and the document is no longer syncing
			// Exits only when the map has an entry and the document is not syncing. At 50 ms per
			// poll, about 600 polls fit in the 30 second limit below.
			for (node = cachedAstMap.get(uri); node == null || StatusProvider.isSyncing(uri); node = cachedAstMap.get(uri)) {
				Thread.sleep(50);
			}
			return node;
		};
		Future<AST> future = HLASMLanguageServer.VIRTUAL_THREAD_EXECUTOR.submit(getAST); // will wait 30 seconds before executing catch statement to prevent deadlock
		try {
			return future.get(30, TimeUnit.SECONDS);
		}  catch (TimeoutException | ExecutionException e) {
			LanguageServerPlugin.logException(e.getMessage(), e);
			// If for some reason the AST is still loading after 30 seconds or thread excepted, cancel this future and end progress event
			future.cancel(true);
			Validator.endProgress();
		} catch (InterruptedException e) {
			LanguageServerPlugin.logException(e.getMessage(), e);
			future.cancel(true);
			Validator.endProgress();
			// Restores the interrupt flag so callers further up still see the interruption.
			Thread.currentThread().interrupt();
		}
		return null;
	}

	/**
	 * Removes the entry only from the loading cache, so getLastGoodAST keeps returning the older
	 * tree until the next get().
	 */
	public static void invalidate(String uri) {
		getInstance().invalidate(uri);
	}
}
