/*
 * Plain stand-in for the source file of a program model statement, with its type code (INCL for
 * an included file).
 */
package com.ibm.dmh.programModel;

public interface DmhSourceFile {

	String getFileTypeCd();
}
