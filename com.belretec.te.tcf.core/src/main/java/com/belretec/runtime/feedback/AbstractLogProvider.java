package com.belretec.runtime.feedback;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Gives the log files to collect for a feedback report.
 */
public abstract class AbstractLogProvider {

	/** The log files. */
	public abstract IPath[] getLogLocations();

	/** Told when the temporary files given by getLogLocations are no longer needed. */
	public abstract void notifyTempFilesExpired();

	/**
	 * Adds the files in the folder and its sub folders that the filter accepts.
	 */
	protected void collectFilesFiltered(List<IPath> files, IPath folder, FilenameFilter filter) {
		File[] children = folder.toFile().listFiles();
		if (children == null) return;
		for (File child : children) {
			if (child.isDirectory()) {
				collectFilesFiltered(files, new Path(child.getAbsolutePath()), filter);
			} else if (filter.accept(folder.toFile(), child.getName())) {
				files.add(new Path(child.getAbsolutePath()));
			}
		}
	}
}
