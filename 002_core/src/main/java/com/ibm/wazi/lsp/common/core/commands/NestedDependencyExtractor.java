package com.ibm.wazi.lsp.common.core.commands;

import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * Extracts nested include dependencies from a parse controller.
 * It identifies the member names of the files of included copybooks.
 * <p>
 * The extraction logic traverses the parse stream hierarchy from the
 * results of the last successful lexing and collects the member names
 * derived from the file names of all child parse streams.
 */
public class NestedDependencyExtractor {

	private NestedDependencyExtractor() {
        // Private constructor to prevent direct instantiation of utility class
    }

    /**
     * Extracts all nested and included file dependencies from the given parse controller.
     * <p>
     * This method uses reflection to access the parse controller's internal
     * parse stream structure and collects the member names of all child parse streams.
     * <p>
     * The method calls {@code getLastGoodLexResults()} to retrieve the results
     * of the last successful lexing. If this value is {@code null}, no dependencies
     * will be extracted.
     *
     * @param parseController the parse controller instance to extract dependencies from.
     * @return a set of upper-case member names (without path and file extension).
     *         Returns an empty set if the parse controller is null, has no last good lex results,
     *         or the reflective access fails.
     */
    public static Set<String> extractNestedDependencies(Object parseController) {
        
    		Set<String> dependencies = new HashSet<String>();
        
        if (parseController == null) {
            return dependencies;
        }

        try {
            Object lastGoodLexResults = invokeMethod(parseController, "getLastGoodLexResults");
            if (lastGoodLexResults == null) {
                return dependencies;
            }
            
            return extractDependenciesFromStream(lastGoodLexResults);
            
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LanguageServerPlugin.logException("Error extracting nested dependencies from parse controller", e);
        }
        
        return dependencies;
    }

    /**
     * Extracts dependencies from a single parse stream and its children.
     *
     * @param stream the parse stream to extract from
     * @return a set of dependency member names
     */
    private static Set<String> extractDependenciesFromStream(Object stream) {
        Set<String> dependencies = new HashSet<String>();
        
        if (stream == null) {
            return dependencies;
        }
        
        walkChildStreams(stream, dependencies);
        
        return dependencies;
    }
    
    /**
     * Recursively walks the tree structure of child parse streams to extract dependency names.
     * <p>
     * For each stream returned by {@code getAllChildrenPrsStreams()}, it extracts the file name
     * from its {@code getLexStream()}, strips whitespace, derives the member name and adds it
     * to the dependencies set, then walks the children of that stream.
     *
     * @param stream the parse stream whose children should be walked
     * @param deps the mutable set to add discovered dependency member names to
     */
    private static void walkChildStreams(Object stream, Set<String> deps) {
        try {
            Object childStreamsObj = invokeMethod(stream, "getAllChildrenPrsStreams");
            if (!(childStreamsObj instanceof Iterable<?> childStreams)) {
                return;
            }
            
            for (Object childObj : childStreams) {
                // Extract the file name and add its member name to dependencies
                String fileName = extractFileNameFromStream(childObj);
                if (fileName != null && !fileName.isEmpty()) {
        			String memberName = extractMemberName(fileName.strip());
        			if (memberName != null) {
        				deps.add(memberName);
        			}
                }
                
                // Recursively process each child to catch deeply nested children
                walkChildStreams(childObj, deps);
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LanguageServerPlugin.logException("Error walking child streams for dependency extraction", e);
        }
    }
    
    /**
     * Extracts the file name from a parse stream object.
     * <p>
     * This method retrieves the file name by accessing the stream's lexical stream
     * using reflection and calling {@code getFileName()} on it.
     *
     * @param streamObj the parse stream object to extract the file name from
     * @return the file name string (including extension), or null if it cannot be extracted
     */
    private static String extractFileNameFromStream(Object streamObj) {
        try {
            Object lexStream = invokeMethod(streamObj, "getLexStream");
            if (lexStream == null) {
                return null;
            }
            
            Object fileName = invokeMethod(lexStream, "getFileName");
            return fileName instanceof String s ? s : null;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            return null;
        }
    }

    /**
     * Helper method to invoke a public no-argument method on an object using reflection.
     * Returns null if the object is null.
     */
    private static Object invokeMethod(Object obj, String methodName) 
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        if (obj == null) {
            return null;
        }
        Method method = obj.getClass().getMethod(methodName);
        method.setAccessible(true);
        return method.invoke(obj);
    }
    
    /**
     * Extracts a member name from a file path or file name.
     * 
     * This method strips directory path components and file extensions from
     * the given input. For example:
     * - "/a/b/d.cbl" → "D"
     * - "c.cbl" → "C"
     * - "e.pli" → "E"
     * 
     * The result is converted to uppercase.
     *
     * @param filePath the file path or file name to extract the member name from
     * @return the extracted member name in uppercase, or null if the input is null or empty
     *         or no member name remains
     */
    public static String extractMemberName(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return null;
        }
        
        // Find the last directory separator
        int lastSlash = filePath.lastIndexOf('/');
        
        // Extract just the filename if there's a path
        String filename = lastSlash >= 0 ? filePath.substring(lastSlash + 1) : filePath;
        
        // If after extracting filename we have nothing, return null
        if (filename.isEmpty()) {
            return null;
        }
        
        // Find the last dot for the file extension
        int dot = filename.lastIndexOf('.');
        
        // Extract just the member name (without extension)
        String nameWithoutExtension = dot > 0 ? filename.substring(0, dot) : filename;
        
        // Check if we have a valid member name
        if (nameWithoutExtension.isEmpty()) {
            return null;
        }
        
        // Convert to uppercase and return
        return nameWithoutExtension.toUpperCase();
    }
    
}
