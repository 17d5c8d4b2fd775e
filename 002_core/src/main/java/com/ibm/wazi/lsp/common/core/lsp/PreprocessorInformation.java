/*
 * Keeps one document's preprocessor state: output path and extension, a sorted map from source
 * regions to strings, a line-to-text map, the last output content and a set of dirty lines.
 * setPreprocessorStatementsAndTexts rebuilds both maps from pre- and post-processing content.
 * Between rebuilds, callers find edits that hit a statement region, shift regions with
 * adjustRegionOffsets and mark dirty lines, and the next rebuild clears those lines.
 */
package com.ibm.wazi.lsp.common.core.lsp;

import com.ibm.wazi.lsp.common.core.handlers.PreprocessorDifferenceHandler;
import com.ibm.wazi.lsp.common.core.handlers.PreprocessorDifferenceOutput;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

public class PreprocessorInformation {
	
	private String outputFilepath;
	private String extension;
	private SortedMap<IRegion, String> statements;
	private Map<Integer, String> texts;
	private String lastOutputContent;
	/**
	 * This is a set, so marking the same line twice has no further effect.
	 */
	private final Set<Integer> dirtyLines = new HashSet<>();

	public PreprocessorInformation(String out, String ext) {
		this.outputFilepath = out;
		this.extension = ext;
	}

	/**
	 * Takes statements and texts from a difference that is already computed, but leaves the last
	 * output content null. As a result, isOutputChanged reports any non-null content as changed.
	 */
	public PreprocessorInformation(String out, String ext, PreprocessorDifferenceOutput preprocDiff) {
		this.outputFilepath = out;
		this.extension = ext;
		this.statements = preprocDiff.getStatements();
		this.texts = preprocDiff.getTexts();
	}

	public String getOutputFilepath() {
		return outputFilepath;
	}

	public String getExtension() {
		return extension;
	}

	public SortedMap<IRegion, String> getStatements() {
		return statements;
	}

	public Map<Integer, String> getTexts() {
		return texts;
	}

	public void setOutputFilepath(String out) {
		this.outputFilepath = out;
	}

	public void setExtension(String ext) {
		this.extension = ext;
	}

	/**
	 * The diff uses the current extension, so call setExtension first if it changes. Storing
	 * postContent and clearing the dirty lines marks the maps as matching this output.
	 */
	public void setPreprocessorStatementsAndTexts(String preContent, String postContent) {
		PreprocessorDifferenceOutput preprocDiff = PreprocessorDifferenceHandler
				.createPreprocessorStatements(preContent, postContent, extension);
		this.statements = preprocDiff.getStatements();
		this.texts = preprocDiff.getTexts();
		this.lastOutputContent = postContent;
		this.dirtyLines.clear();
	}

	public boolean isOutputChanged(String newOutputContent) {
		return !Objects.equals(lastOutputContent, newOutputContent);
	}
	
	public boolean isStatementsDirty() {
		return !dirtyLines.isEmpty();
	}
	
	public void clearDirtyLines() {
		dirtyLines.clear();
	}
	
	public void addDirtyLine(int line) {
		dirtyLines.add(line);
	}
	
	public Set<Integer> getDirtyLines() {
		return Collections.unmodifiableSet(dirtyLines);
	}
	
	/**
	 * Treats the edit and each region as half-open spans and returns the first overlap in the
	 * map's order. For a region at offset 10 with length 5, an edit at 14 with length 3 overlaps
	 * (14 < 15 and 17 > 10). An edit at 15 with length 2 does not, and an insertion at 15 matches
	 * the boundary rule.
	 */
	public IRegion findOverlappingStatementRegion(int editOffset, int editLength) {
		if (statements == null || statements.isEmpty()) {
			return null;
		}

		int editEnd = editOffset + editLength;

		for (IRegion region : statements.keySet()) {
			int regionStart = region.getOffset();
			int regionEnd = regionStart + region.getLength();

			if (editOffset < regionEnd && editEnd > regionStart) {
				return region;
			}

			// A zero-length edit touching either boundary of a region counts as overlapping
			if (editLength == 0 && (editOffset == regionStart || editOffset == regionEnd)) {
				return region;
			}
		}

		return null;
	}
	
	public void adjustRegionOffsets(int editOffset, int oldLength, int newLength) {
		if (statements == null || statements.isEmpty()) {
			return;
		}

		int lengthDelta = newLength - oldLength;
		// An edit that keeps the length, such as replacing 3 characters with 3, leaves every
		// region unchanged, even one the edit falls inside.
		if (lengthDelta == 0) {
			return;
		}

		// Regions are ordered by offset, then by length. Two regions that end with the same start
		// and length share one entry, which holds the value put last.
		TreeMap<IRegion, String> updated = new TreeMap<>((a, b) -> a.getOffset() != b.getOffset() ? Integer.compare(a.getOffset(), b.getOffset()) : Integer.compare(a.getLength(), b.getLength()));

		for (Map.Entry<IRegion, String> entry : statements.entrySet()) {
			adjustOffsetBasedOnEdit(updated, entry, lengthDelta, editOffset, oldLength, newLength);
		}

		this.statements = updated;
	}

	/**
	 * Regions ending at or before the edit stay in place, and regions starting at or after the old
	 * edit end shift by lengthDelta. Any other region is stretched to cover itself and the new
	 * text.
	 */
	private void adjustOffsetBasedOnEdit(TreeMap<IRegion, String> updated, Map.Entry<IRegion, String> entry, int lengthDelta,
			int editOffset, int oldLength, int newLength) {
		IRegion region = entry.getKey();
		String replacement = entry.getValue();
		int regionStart = region.getOffset();
		int regionEnd = regionStart + region.getLength();
		int editEnd = editOffset + oldLength;

		if (regionEnd <= editOffset) {
			updated.put(region, replacement);
			return;
		}

		if (regionStart >= editEnd) {
			updated.put(new Region(regionStart + lengthDelta, region.getLength()), replacement);
			return;
		}

		// Example: for region 10..20, an edit at 12 replacing 3 characters with 7 (delta 4, old
		// end 15) keeps the start at 10 and moves the end to 24, giving length 14. Deleting 6
		// characters at 10 over region 12..14 gives start 10 and end 10, so the region is dropped.
		int adjustedStart = (regionStart < editOffset) ? regionStart : editOffset;
		int adjustedEnd = (regionEnd > editEnd) ? regionEnd + lengthDelta : editOffset + newLength;
		int adjustedLength = adjustedEnd - adjustedStart;

		if (adjustedLength > 0) {
			updated.put(new Region(adjustedStart, adjustedLength), replacement);
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if (super.equals(o)) {
			PreprocessorInformation obj = (PreprocessorInformation) o;
			if (outputFilepath == null && obj.outputFilepath == null && extension == null && obj.extension == null) {
				return true;
			}
			boolean ret = outputFilepath == null && obj.getOutputFilepath() == null;
			if (outputFilepath != null) {
				ret = outputFilepath.equals(obj.getOutputFilepath());
			}
			if (ret && extension != null) {
				ret = extension.equals(obj.getExtension());
			}
			return ret;
		}
		return false;
	}

	@Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (outputFilepath == null ? 0 : outputFilepath.hashCode());
        result = 31 * result + (extension == null ? 0 : extension.hashCode());
        return result;
    }
}
