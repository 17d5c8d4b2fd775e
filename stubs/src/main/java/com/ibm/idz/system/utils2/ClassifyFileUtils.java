/*
 * Working replacement for the source file classifier: scans the document text (comments left out
 * by the file's kind, taken from its extension) for EXEC CICS, EXEC SQL, DL/I (EXEC DLI or a call
 * of the DL/I interface) and MQ calls (CALL 'MQxxx' / CALL MQxxx), and collects the names of the
 * members it copies or includes (COPY, %INCLUDE, ++INCLUDE, -INC, EXEC SQL INCLUDE) as dependencies;
 * each member of a %INCLUDE list (A, LIB(B, C)) is one.
 */
package com.ibm.idz.system.utils2;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.IDocument;

public final class ClassifyFileUtils {

	private static final int FLAGS = Pattern.CASE_INSENSITIVE;
	private static final Pattern CICS = Pattern.compile("\\bEXEC\\s+CICS\\b", FLAGS);
	private static final Pattern SQL = Pattern.compile("\\bEXEC\\s+SQL\\b", FLAGS);
	private static final Pattern DLI = Pattern.compile(
			"\\bEXEC\\s+DLI\\b|\\bCALL\\s+['\"]?(?:CBLTDLI|PLITDLI|ASMTDLI|AIBTDLI|CEETDLI)\\b", FLAGS);
	private static final Pattern MQ = Pattern.compile("\\bCALL\\s+['\"]?MQ[A-Z0-9]{2,}\\b", FLAGS);
	private static final String NAME = "(?:(['\"])([^'\"\\s]+)\\1|[A-Z0-9@#$_]+\\s*\\(\\s*([A-Z0-9@#$_]+(?:\\s*,\\s*[A-Z0-9@#$_]+)*)\\s*\\)|([A-Z0-9@#$_-]+))";
	private static final Pattern DEPENDENCY = Pattern.compile(
			"(?:(?<![\\w-])COPY|%X?INCLUDE|\\+\\+INCLUDE|(?<![\\w-])-INC|\\bEXEC\\s+SQL\\s+INCLUDE)\\s+" + NAME, FLAGS);
	/** A further item of a %INCLUDE list, right after the previous one. */
	private static final Pattern NEXT_ITEM = Pattern.compile("\\G\\s*,\\s*" + NAME, FLAGS);
	/** Included by the SQL precompiler itself, not members of a library. */
	private static final Set<String> SQL_AREAS = Set.of("SQLCA", "SQLDA");

	private static final Set<String> COBOL = Set.of("cbl", "cob", "cobol", "cpy", "copy", "ccp");
	private static final Set<String> ASSEMBLER = Set.of("asm", "hlasm", "assemble", "mac", "macro", "s");
	private static final Set<String> BLOCK_COMMENTS = Set.of("pli", "pl1", "plx", "plinc", "inc", "rexx", "rex", "exec");

	private ClassifyFileUtils() {
	}

	/** Classifies the languages embedded in the document; no dependencies are collected. */
	public static IClassificationMetadata createClassificationMetadataForEmbeddedLanguagesDetection(String uri,
			IDocument document) {
		return classify(uri, document, false);
	}

	/** Classifies the languages embedded in the document and collects its dependencies. */
	public static IClassificationMetadata createClassificationMetadata(String uri, IDocument document) {
		return classify(uri, document, true);
	}

	private static IClassificationMetadata classify(String uri, IDocument document, boolean dependencies) {
		String fileName = fileName(uri);
		String text = withoutComments(document.get(), extension(fileName));
		List<String> names = new ArrayList<>();
		if (dependencies) {
			Set<String> found = new LinkedHashSet<>();
			Matcher m = DEPENDENCY.matcher(text);
			while (m.find()) {
				boolean sql = m.group().toUpperCase(Locale.ROOT).startsWith("EXEC");
				addNames(m, sql, found);
				if (m.group().startsWith("%")) {
					Matcher next = NEXT_ITEM.matcher(text).region(m.end(), text.length());
					while (next.find()) {
						addNames(next, false, found);
					}
				}
			}
			names.addAll(found);
		}
		return new Metadata(fileName, CICS.matcher(text).find(), DLI.matcher(text).find(),
				SQL.matcher(text).find(), MQ.matcher(text).find(), names);
	}

	private static void addNames(Matcher m, boolean sql, Set<String> found) {
		List<String> members = m.group(3) != null ? List.of(m.group(3).split("\\s*,\\s*"))
				: List.of(m.group(2) != null ? m.group(2) : m.group(4));
		for (String name : members) {
			if (!(sql && SQL_AREAS.contains(name.toUpperCase(Locale.ROOT)))) {
				found.add(name);
			}
		}
	}

	/** The last segment of the URI's path; an ill-formed URI throws IllegalArgumentException. */
	private static String fileName(String uri) {
		URI parsed = URI.create(uri);
		String path = parsed.getPath() != null ? parsed.getPath() : parsed.getSchemeSpecificPart();
		if (path == null) {
			path = uri;
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private static String extension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
	}

	private static String withoutComments(String text, String extension) {
		if (BLOCK_COMMENTS.contains(extension)) {
			return text.replaceAll("(?s)/\\*.*?\\*/", " ");
		}
		boolean cobol = COBOL.contains(extension);
		if (!cobol && !ASSEMBLER.contains(extension)) {
			return text;
		}
		StringBuilder code = new StringBuilder(text.length());
		for (String line : text.split("\\R", -1)) {
			if (cobol) {
				// fixed form: '*' or '/' in the indicator area (column 7); "*>" starts an inline comment
				if (line.length() > 6 && (line.charAt(6) == '*' || line.charAt(6) == '/')) {
					line = "";
				} else if (line.contains("*>")) {
					line = line.substring(0, line.indexOf("*>"));
				}
			} else if (line.startsWith("*") || line.startsWith(".*")) {
				line = "";
			}
			code.append(line).append('\n');
		}
		return code.toString();
	}

	private record Metadata(String fileName, boolean cics, boolean dli, boolean sql, boolean mq,
			List<String> dependencies) implements IClassificationMetadata {

		@Override
		public String getFileName() {
			return fileName;
		}

		@Override
		public boolean isCICS() {
			return cics;
		}

		@Override
		public boolean isDLI() {
			return dli;
		}

		@Override
		public boolean isSQL() {
			return sql;
		}

		@Override
		public boolean isMQ() {
			return mq;
		}

		@Override
		public List<String> getDependenciesAsList() {
			return dependencies;
		}
	}
}
