/*
 * Finds which parts of a source text a preprocessor changed by diffing the text before and after
 * preprocessing line by line, using a histogram diff that ignores all whitespace. The string entry
 * points first normalise both texts: each line is trimmed and cut at column 72, and for COBOL
 * extensions a numeric sequence area in columns 1 to 6 is dropped. buildOutput then maps each
 * non-whitespace edit to a region of the original text plus its replacement lines. All members are
 * static and the constructor is private.
 */
package com.ibm.wazi.lsp.common.core.handlers;

import com.ibm.wazi.lsp.common.core.LanguageServerPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.HistogramDiff;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.diff.RawTextComparator;

public class PreprocessorDifferenceHandler {
	
	private PreprocessorDifferenceHandler() {}
	
	public static PreprocessorDifferenceOutput createPreprocessorStatements(String nonPreprocessedText, String preprocessedText) {
		return createPreprocessorStatements(nonPreprocessedText, preprocessedText, null);
	}

	public static PreprocessorDifferenceOutput createPreprocessorStatements(String nonPreprocessedText,
	                                                                        String preprocessedText,
	                                                                        String extension) {
		// Diff cleaned texts so that trailing columns past 72 and, for COBOL,
		// numeric sequence areas in columns 1-6 do not produce differences.
		String cleanedPre = cleanContent(nonPreprocessedText, extension);
		String cleanedPost = cleanContent(preprocessedText, extension);
		
		RawText cleanPreText = new RawText(cleanedPre.getBytes());
		RawText cleanPostText = new RawText(cleanedPost.getBytes());
		// The diff runs on the cleaned texts, but edit strings are read from the originals. This
		// works because cleanContent keeps exactly one line per input line, so line indices agree.
		RawText origPreText = new RawText(nonPreprocessedText.getBytes());
		RawText origPostText = new RawText(preprocessedText.getBytes());
		
		EditList diffList = new EditList();
		diffList.addAll(new HistogramDiff().diff(RawTextComparator.WS_IGNORE_ALL, cleanPreText, cleanPostText));
		Document d = new Document(nonPreprocessedText);
		
		return buildOutput(diffList, origPreText, origPostText, d);
	}

	/**
	 * Diffs the raw texts as given, with no column cleaning.
	 */
	public static PreprocessorDifferenceOutput createPreprocessorStatements(RawText nonPreprocessedText, RawText preprocessedText) {
		EditList diffList = new EditList();
		diffList.addAll(new HistogramDiff().diff(RawTextComparator.WS_IGNORE_ALL, nonPreprocessedText, preprocessedText));
		String full = nonPreprocessedText.getString(0, nonPreprocessedText.size(), false);
		Document d = new Document(full);
		
		return buildOutput(diffList, nonPreprocessedText, preprocessedText, d);
	}

	private static PreprocessorDifferenceOutput buildOutput(EditList diffList, RawText origPre, RawText origPost, Document doc) {
		Map<Integer, String> buffer = new HashMap<Integer, String>();
		// Regions are ordered by start offset only, so two regions with the same offset count as
		// one key and the later put replaces the earlier one.
		TreeMap<IRegion, String> replacements = new TreeMap<>((one, two) -> one.getOffset() - two.getOffset());
		for (Edit edit : diffList) {
		    String preDiff = origPre.getString(edit.getBeginA(), edit.getEndA(), true);
		    String postDiff = origPost.getString(edit.getBeginB(), edit.getEndB(), true);
		    // Skip whitespace-only replacements
		    if (preDiff.trim().isEmpty() && postDiff.trim().isEmpty()) {
		        continue;
		    }
			try {
				int line = edit.getBeginA();
				buffer.put(line, postDiff);
				replacements.put(new Region(doc.getLineOffset(line), preDiff.length()), postDiff);
			} catch (BadLocationException ex) {
				LanguageServerPlugin.logException(ex.getMessage(), ex);
			}
		}

	    return new PreprocessorDifferenceOutput(replacements, buffer);
	}

	public static String cleanContent(String content, String extension) {
		if (content == null) {
			return "";
		}
		// The -1 limit keeps trailing empty lines, so the cleaned text has as many lines as the
		// input; both \r\n and \n endings become \n.
		String[] lines = content.split("\r?\n", -1);
		StringBuilder sb = new StringBuilder();
		boolean isCobol = isCobolExtension(extension);
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				sb.append("\n");
			}
			sb.append(cleanLine(lines[i], isCobol));
		}
		return sb.toString();
	}

	private static boolean isCobolExtension(String extension) {
		if (extension == null) {
			return false;
		}
		// Example: ".CBL " normalises to "cbl" and counts as COBOL, while null or any other
		// extension does not.
		String normalized = extension.trim().toLowerCase();
		if (normalized.startsWith(".")) {
			normalized = normalized.substring(1);
		}
		return normalized.equals("cee")
				|| normalized.equals("cbl")
				|| normalized.equals("cob")
				|| normalized.equals("cpy")
				|| normalized.equals("cobol");
	}

	/**
	 * True only when the first six characters are digits or spaces with at least one digit, such
	 * as "000100" or "  0010". Six spaces or "AB0010" give false.
	 */
	public static boolean hasColumnOneSequenceNumber(String line) {
		if (line == null || line.length() < 6) {
			return false;
		}
		boolean anyDigit = false;
		for (int i = 0; i < 6; i++) {
			char c = line.charAt(i);
			if (c >= '0' && c <= '9') {
				anyDigit = true;
			} else if (c != ' ') {
				return false;
			}
		}
		return anyDigit;
	}

	private static String cleanLine(String line, boolean isCobol) {
		if (line == null || line.isEmpty()) {
			return "";
		}
		int lineLength = line.length();
		if (isCobol) {
			// Example: an 80-character COBOL line starting "000100" keeps columns 7 to 72,
			// trimmed. A line of six characters or fewer with such a prefix becomes empty.
			int skip = hasColumnOneSequenceNumber(line) ? 6 : 0;
			if (lineLength <= skip) {
				return "";
			}
			if (lineLength <= 72) {
				return line.substring(skip).trim();
			}
			return line.substring(skip, 72).trim();
		}
		if (lineLength <= 72) {
			return line.trim();
		}
		return line.substring(0, 72).trim();
	}

}
