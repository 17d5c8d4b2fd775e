/*
 * Stand-in for a quick-fix generator: proposes fixes for the parser error codes it supports.
 */
package com.ibm.systemz.common.quickfix;

import java.util.Collection;

import com.ibm.systemz.common.editor.parse.SectionedParseController;

public interface IQuickFixGenerator {

	Collection<Integer> supportedErrorCodes();

	Collection<QuickFix> generateFixes(IssueContext context, SectionedParseController<?> parseController);
}
