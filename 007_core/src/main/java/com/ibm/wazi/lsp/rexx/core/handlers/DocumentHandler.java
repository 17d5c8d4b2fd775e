/*
 * Holds the current text of each open document, keyed by URI, with a version counter, in a lazily
 * created singleton. Text is copied into a new Document on the way in and again on the way out, so
 * callers never hold the stored instance.
 */
package com.ibm.wazi.lsp.rexx.core.handlers;

import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jface.text.Document;

public class DocumentHandler {
    
    private static DocumentHandler instance = null;
    private final ConcurrentHashMap<String, Document> documents;
    private final ConcurrentHashMap<String, Integer> versions;
    
    private DocumentHandler() {
        this.documents = new ConcurrentHashMap<>();
        this.versions = new ConcurrentHashMap<>();
    }
    
    public static DocumentHandler getInstance() {
        
        if (instance == null) {
            instance = new DocumentHandler();
        }
        
        return instance;
    }
    
    public void put(String uri, Document document) {
        documents.put(uri, new Document(document.get()));
        versions.put(uri, 1);
    }
    
    public void update(String uri, Document document) {
        documents.put(uri, new Document(document.get()));
        // Needs an earlier put for the URI; otherwise the stored version is null and unboxing it
        // throws NullPointerException. After one put and two updates the version is 3.
        versions.put(uri, versions.get(uri).intValue() + 1);
    }
    
    public void delete(String uri) {
        documents.remove(uri);
        versions.remove(uri);
    }
    
    public Document get(String uri) {
        // An unknown or closed URI has no entry, so this throws NullPointerException rather than
        // returning null.
        return new Document(documents.get(uri).get());
    }
    
    public int getVersion(String uri) {
        return versions.get(uri).intValue();
    }
}
