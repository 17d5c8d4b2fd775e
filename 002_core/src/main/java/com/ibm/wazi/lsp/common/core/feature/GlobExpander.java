package com.ibm.wazi.lsp.common.core.feature;

import com.ibm.wazi.lsp.common.core.Logger;
import com.ibm.wazi.lsp.common.core.Utils;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

/**
 * Expands glob patterns to a list of matching directories.
 * Automatically handles differences between Windows and Linux/Mac paths.
 * 
 * This class uses Java's FileVisitor to walk existing directories.
 */
public class GlobExpander {

    private GlobExpander() {
        // Private constructor to prevent instantiation
    }

    /**
     * Expands a glob pattern to a list of matching directory paths.
     * This method automatically handles differences between Windows and Linux/Mac paths.
     *
     * @param globPattern that may contain wildcards (*, **, ?)
     * @return list of paths that match the glob pattern (directories only)
     */
    public static List<Path> expandGlobToDirectories(String globPattern) {
    	globPattern = cleanPatternForWindows(globPattern);
        String basePathStr = getBasePathString(globPattern);
        Path startPath = Paths.get(basePathStr).toAbsolutePath().normalize();
        return walkFileTree(startPath, globPattern);
    }

    /**
     * Expands a glob pattern to a list of matching directory paths relative to a base path.
     * This method automatically handles differences between Windows and Linux/Mac paths.
     *
     * @param globPattern relative glob pattern (e.g., "src/&#42;&#42;" or "&#42;&#42;")
     * @param workspacePath the absolute path to use as a base directory
     * @return list of absolute paths that match the glob pattern (directories only)
     */
    public static List<Path> expandGlobToDirectories(String globPattern, String workspacePath) {
    	globPattern = cleanPatternForWindows(globPattern);
    	workspacePath = cleanPatternForWindows(workspacePath);
        String basePathStr = getBasePathString(globPattern);
        Path startPath;
        if (Paths.get(basePathStr).isAbsolute()) {
            startPath = Paths.get(basePathStr).normalize();
        } else {
            if (Utils.isWindows() && workspacePath.startsWith("/")) {
                startPath = Paths.get(workspacePath.substring(1), basePathStr).toAbsolutePath().normalize();
            } else {
                startPath = Paths.get(workspacePath, basePathStr).toAbsolutePath().normalize();
            }
        }
        return walkFileTree(startPath, globPattern);
    }

    /**
     * Determines the base path string by finding the first glob character and extracting
     * the path portion up to that point.
     *
     * @param globPattern the glob pattern
     * @return the base path string (e.g., "/folder1/folder2/" from "/folder1/folder2/**&#47;*.*"),
     *         or "." if there is none
     */
    private static String getBasePathString(String globPattern) {
        int firstGlobChar = findFirstGlobChar(globPattern);
        String basePathStr = globPattern.substring(0, firstGlobChar);
        if (basePathStr.isEmpty()) {
            basePathStr = ".";
        }
        return basePathStr;
    }

    /**
     * Walks the file tree from the given start path and collects all directories
     * that match the given glob pattern.
     *
     * @param startPath the starting path from which to walk the file tree
     * @param globPattern the glob pattern to match against directories
     * @return a list of absolute paths that match the glob pattern
     */
    private static List<Path> walkFileTree(Path startPath, String globPattern) {
        List<Path> matchingDirs = new ArrayList<>();
        try {
            if (!Files.exists(startPath)) {
                Logger.logInfo("Base path does not exist: " + startPath);
                return matchingDirs;
            }
            if (!Files.isDirectory(startPath)) {
                Logger.logInfo("Base path is not a directory: " + startPath);
                return matchingDirs;
            }
            String absoluteGlobPattern = makeAbsoluteGlobPattern(globPattern, startPath);
            PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + absoluteGlobPattern);
            Files.walkFileTree(startPath, new SimpleFileVisitor<Path>() {

                @Override
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                    Path absoluteDir = dir.toAbsolutePath().normalize();
                    if (matcher.matches(absoluteDir)) {
                        matchingDirs.add(absoluteDir);
                    }
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFileFailed(Path file, IOException exc) {
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            Logger.logException(e.getMessage(), e);
        }
        return matchingDirs;
    }

    /**
     * Converts a glob pattern to an absolute pattern by prepending the absolute base path.
     * The pattern is normalized and made absolute so the PathMatcher can correctly match
     * against absolute paths. A leading "**&#47;" in the glob part is converted to "{,**&#47;}"
     * so that it also matches zero directories.
     *
     * @param pattern the glob pattern (can be absolute like "/&#42;&#42;" or relative like "&#42;&#42;")
     * @param basePath the base path to use for relative patterns
     * @return an absolute glob pattern
     */
    private static String makeAbsoluteGlobPattern(String pattern, Path basePath) {
        if (pattern.startsWith("/") || (Utils.isWindows() && pattern.matches("^[A-Za-z]:.*"))) {
            return cleanPatternForFileWalker(pattern);
        }
        int firstGlobChar = findFirstGlobChar(pattern);
        String globPart = pattern.substring(firstGlobChar);
        Path absoluteBase = basePath.toAbsolutePath().normalize();
        if (globPart.isBlank()) {
            return cleanPatternForFileWalker(absoluteBase.toString());
        }
        if (globPart.startsWith("**/")) {
            if (globPart.substring(3).isBlank()) {
                globPart = "**";
            } else {
                globPart = "{,**/}" + globPart.substring(3);
            }
        }
        String absoluteGlobPattern = absoluteBase.toString() + "/" + globPart;
        return cleanPatternForFileWalker(absoluteGlobPattern);
    }

    /**
     * Normalizes separators in the glob pattern and, on Windows,
     * removes the leading slash of absolute paths.
     */
    private static String cleanPatternForWindows(String globPattern) {
    	globPattern = replaceWindowsSeparators(globPattern);
        if (Utils.isWindows() && globPattern.startsWith("/")) {
            globPattern = globPattern.substring(1);
        }
        return globPattern;
    }
    
    /**
     * Cleans the glob pattern for the file walker:
     * - Normalizes separators
     * - Removes trailing slash
     * - Converts a trailing "/&#42;&#42;" to "{,/&#42;&#42;}" so the base directory also matches
     */
    private static String cleanPatternForFileWalker(String globPattern) {
    	globPattern = replaceWindowsSeparators(globPattern);
        if (globPattern.endsWith("/")) {
            globPattern = globPattern.substring(0, globPattern.length() - 1);
        }
        if (globPattern.endsWith("/**")) {
            globPattern = globPattern.substring(0, globPattern.length() - 3) + "{,/**}";
        }
        return globPattern;
    }
    
    /**
     * Replaces Windows path separators (backslashes) with Unix separators (forward slashes)
     * for consistent glob pattern matching across platforms. Additionally, multiple
     * consecutive slashes are collapsed into a single slash (e.g., "path//to///file" becomes
     * "path/to/file") to normalize redundant separators that can occur during path operations.
     *
     * @param path the path string that may contain backslashes and/or multiple consecutive slashes
     * @return the path with all backslashes replaced by forward slashes and all consecutive slashes
     *         collapsed to single slashes
     */
    private static String replaceWindowsSeparators(String path) {
        path = path.replace("\\", "/");
        return path.replaceAll("/+", "/");
    }

    /**
     * Finds the index where the glob part of the pattern starts: the position just after
     * the last separator preceding the first glob special character, 0 if there is no such
     * separator, or the pattern length if the pattern contains no glob special character.
     */
    private static int findFirstGlobChar(String pattern) {
        int star = pattern.indexOf('*');
        int question = pattern.indexOf('?');
        int bracket = pattern.indexOf('[');
        int brace = pattern.indexOf('{');
        int min = pattern.length();
        if (star >= 0) min = Math.min(min, star);
        if (question >= 0) min = Math.min(min, question);
        if (bracket >= 0) min = Math.min(min, bracket);
        if (brace >= 0) min = Math.min(min, brace);
        if (min == pattern.length()) {
            return min;
        }
        int lastSep = pattern.lastIndexOf('/', min);
        if (lastSep < 0) {
            lastSep = pattern.lastIndexOf('\\', min);
        }
        return (lastSep >= 0) ? lastSep + 1 : 0;
    }
}
