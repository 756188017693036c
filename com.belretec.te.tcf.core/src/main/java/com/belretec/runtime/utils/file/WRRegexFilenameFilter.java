package com.belretec.runtime.utils.file;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files at or below a folder whose names match a regular expression.
 */
public class WRRegexFilenameFilter implements FilenameFilter {
	private final String folder;
	private final String regex;

	public WRRegexFilenameFilter(File folder, String regex) {
		this.folder = folder.getAbsolutePath();
		this.regex = regex;
	}

	@Override
	public boolean accept(File dir, String name) {
		return dir.getAbsolutePath().startsWith(folder) && name.matches(regex);
	}
}
