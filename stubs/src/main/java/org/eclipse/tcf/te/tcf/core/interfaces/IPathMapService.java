/* Stand-in for Target Explorer's path map service interface, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.core.interfaces;

import org.eclipse.tcf.services.IPathMap;
import org.eclipse.tcf.te.runtime.services.interfaces.IService;

/**
 * The path map of a context: its configured rules plus the generated ones.
 */
public interface IPathMapService extends IService {
	IPathMap.PathMapRule[] getPathMap(Object context);

	IPathMap.PathMapRule addPathMap(Object context, String source, String destination);

	void removePathMap(Object context, IPathMap.PathMapRule... rules);

	/** Adds the generated source path map rules to the configured rules. */
	void generateSourcePathMappings(Object context);
}
