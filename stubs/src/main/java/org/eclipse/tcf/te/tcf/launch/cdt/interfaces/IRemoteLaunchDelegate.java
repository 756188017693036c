/* Stand-in for Target Explorer's remote CDT launch delegate contribution, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.launch.cdt.interfaces;

import org.eclipse.core.runtime.IPath;

public interface IRemoteLaunchDelegate {
	/** The script run on the target before the program. */
	IPath getPrerunTemplatePath();
}
