/*
 * Stand-in for a provider of the text of an included file (used as a type only).
 */
package com.ibm.systemz.pl1.editor.core.include.handler;

public interface IIncludeFileProvider {
}
