/*
 * Stand-in for the text formats of token hover text.
 */
package com.ibm.systemz.pl1.editor.core.parser;

public enum HoverFormat {
	MARKDOWN
}
