/* Stand-in for Target Explorer's properties access service interface, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.services.interfaces;

import java.util.Map;

public interface IPropertiesAccessService extends IService {
	/** The target address of the context, keys "name", "address", "port". */
	Map<String, Object> getTargetAddress(Object context);
}
