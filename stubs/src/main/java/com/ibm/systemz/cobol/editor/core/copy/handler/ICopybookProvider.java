/*
 * Plain stand-in for the type of a provider of one copybook's text.
 */
package com.ibm.systemz.cobol.editor.core.copy.handler;

public interface ICopybookProvider {

	char[] getInputChars();
}
