/* Stand-in for Target Explorer's host utilities, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.utils;

import java.io.File;

/**
 * Facts about the host this program runs on.
 */
public final class Host {

	private Host() {
	}

	public static boolean isWindowsHost() {
		return File.separatorChar == '\\';
	}
}
