/* Stand-in for Target Explorer's path map resolver service interface, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.core.interfaces;

import org.eclipse.tcf.te.runtime.services.interfaces.IService;

public interface IPathMapResolverService extends IService {
	/** The host path the target path maps to, or null. */
	String findHostPath(Object context, String targetPath);

	/** The target path the host path maps to, or null. */
	String findTargetPath(Object context, String hostPath);
}
