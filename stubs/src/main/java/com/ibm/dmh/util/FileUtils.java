// Working replacement (stubs): file helpers used by the HLASM local maclib scan.
package com.ibm.dmh.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * The plain files directly inside dir whose names match pattern, sorted by name. A missing or
	 * unreadable directory gives an empty list.
	 */
	public static List<File> findChildren(File dir, Pattern pattern) {
		List<File> children = new ArrayList<>();
		File[] files = dir.listFiles();
		if (files == null) {
			return children;
		}
		Arrays.sort(files, Comparator.comparing(File::getName));
		for (File file : files) {
			if (file.isFile() && pattern.matcher(file.getName()).matches()) {
				children.add(file);
			}
		}
		return children;
	}
}
