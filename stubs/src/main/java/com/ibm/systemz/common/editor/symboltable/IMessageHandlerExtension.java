/*
 * Stand-in for the message handler extension used while symbol tables and preprocessor output are
 * (re)built: clearing messages by region or group, and preprocessor statements and warnings.
 */
package com.ibm.systemz.common.editor.symboltable;

import java.util.SortedMap;

import org.eclipse.jface.text.IRegion;

public interface IMessageHandlerExtension {

	void clearMessages(int offset, int length, boolean canStartBefore, boolean canEndAfter, String messageGroup);

	void resetMessageGroup();

	void setPreprocessorStatements(SortedMap<IRegion, String> statements, String sourceContents);

	void addPreprocessorWarningDiagnostic(int line, String msg);
}
