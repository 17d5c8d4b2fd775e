/*
 * Stand-in for the parse controller of a sectioned (copybook/include aware) source; used only as a
 * type by the code action factory.
 */
package com.ibm.systemz.common.editor.parse;

public interface SectionedParseController<T> {
}
