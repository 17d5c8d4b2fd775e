/*
 * Plain stand-in for the type of a formatter's text styling helper.
 */
package com.ibm.systemz.common.formatter;

public interface ITextStylingHelper {
}
