package com.ibm.wazi.lsp.common.protocol;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.lsp4j.Range;

/**
 * Result of the overflow lines commands: the 0-based numbers of the lines longer than the maximum
 * record length, and for each such line the range past the limit that truncation would remove.
 */
public class OverflowLinesResponse {
    private final List<Integer> overflowLineNumbers = new ArrayList<>();
    private final List<Range> truncationRanges = new ArrayList<>();

    public void addOverflowLineNumber(int lineNumber) {
        overflowLineNumbers.add(lineNumber);
    }

    public void addTruncationRange(Range range) {
        truncationRanges.add(range);
    }

    public List<Integer> getOverflowLineNumbers() {
        return overflowLineNumbers;
    }

    public List<Range> getTruncationRanges() {
        return truncationRanges;
    }

}
