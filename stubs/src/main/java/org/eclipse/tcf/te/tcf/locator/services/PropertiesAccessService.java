/* Stand-in for Target Explorer's peer node properties access service, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.services;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.te.runtime.services.AbstractService;
import org.eclipse.tcf.te.runtime.services.interfaces.IPropertiesAccessService;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

/**
 * The target address of a peer node from its peer's attributes.
 */
public class PropertiesAccessService extends AbstractService implements IPropertiesAccessService {

	@Override
	public Map<String, Object> getTargetAddress(Object context) {
		Map<String, Object> result = new HashMap<String, Object>();
		if (context instanceof IPeerNode) {
			Map<String, String> attrs = ((IPeerNode)context).getPeer().getAttributes();
			result.put("name", attrs.get(IPeer.ATTR_NAME)); //$NON-NLS-1$
			result.put("address", attrs.get(IPeer.ATTR_IP_HOST)); //$NON-NLS-1$
			result.put("port", attrs.get(IPeer.ATTR_IP_PORT)); //$NON-NLS-1$
		}
		return result;
	}
}
