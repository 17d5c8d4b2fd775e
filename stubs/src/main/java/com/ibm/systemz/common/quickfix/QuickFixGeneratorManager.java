/*
 * Plain stand-in for the quick-fix generator registry: it registers no generators, so no language
 * has a generator and no error code is supported.
 */
package com.ibm.systemz.common.quickfix;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class QuickFixGeneratorManager {

	private QuickFixGeneratorManager() {
	}

	/** The generators registered for the language. */
	public static List<IQuickFixGenerator> getGenerators(String language) {
		return List.of();
	}

	/** The error codes that some generator registered for the language can fix. */
	public static Set<Integer> supportedErrorCodes(String language) {
		return new LinkedHashSet<>();
	}
}
