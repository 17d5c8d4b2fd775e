package com.ibm.wazi.lsp.pli.core.feature.controlflow;

/** Holds start and end line numbers for a control flow node. */
public record LineRange(int startLine, int endLine) {
}
