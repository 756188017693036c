/* Stand-in for Target Explorer's path map generator service interface, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.core.interfaces;

import org.eclipse.tcf.services.IPathMap;
import org.eclipse.tcf.te.runtime.services.interfaces.IService;

public interface IPathMapGeneratorService extends IService {
	IPathMap.PathMapRule[] getPathMap(Object context);

	IPathMap.PathMapRule[] getSourcePathMap(Object context);
}
