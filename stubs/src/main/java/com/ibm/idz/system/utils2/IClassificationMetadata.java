/*
 * Working replacement for the classification result of a source file (see ClassifyFileUtils): its
 * file name, the embedded languages found in it and the members it copies or includes.
 */
package com.ibm.idz.system.utils2;

import java.util.List;

public interface IClassificationMetadata {

	String getFileName();

	boolean isCICS();

	boolean isDLI();

	boolean isSQL();

	boolean isMQ();

	List<String> getDependenciesAsList();
}
