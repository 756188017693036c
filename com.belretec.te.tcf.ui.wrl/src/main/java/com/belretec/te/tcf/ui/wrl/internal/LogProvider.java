/*
 * Supplies log file locations for feedback by listing the launch files that the Eclipse debug
 * plugin keeps in its own state area. It owns no files of its own, so it ignores expiry notices.
 */
package com.belretec.te.tcf.ui.wrl.internal;

import com.belretec.runtime.feedback.AbstractLogProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;

/**
 * Log file feedback provider.
 */
public class LogProvider extends AbstractLogProvider {
	@Override
	public IPath[] getLogLocations()
	{
		// When the state location or its .launches folder is missing, the list stays empty and an
		// empty array is returned.
		List<IPath> locations = new ArrayList<IPath>();

		// Debug plugin launch files
		IPath location = DebugPlugin.getDefault().getStateLocation();

		if ((location != null) && location.toFile().exists()) {
			location = location.append(".launches");  //$NON-NLS-1$
			File locationFile = location.toFile();

			if (locationFile.exists() && locationFile.isDirectory()) {
				File[] files = locationFile.listFiles();
				// Only the top level of .launches is listed, and subfolders and unreadable files
				// are skipped. listFiles can return null on an I/O error, which the null check
				// covers.
				if (files != null) for (File file : files) {
					if (file.isFile() && file.canRead())
						locations.add(new Path(file.getAbsolutePath()));
				}
			}
		}

		return locations.toArray(new IPath[locations.size()]);
	}

	@Override
	public void notifyTempFilesExpired()
	{
		// there are no log files to remove
	}
}
