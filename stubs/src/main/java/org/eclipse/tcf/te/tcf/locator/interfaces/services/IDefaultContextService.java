/* Stand-in for Target Explorer's default context service, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.interfaces.services;

import org.eclipse.tcf.te.runtime.services.interfaces.IService;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

/**
 * The peer node the user works with by default.
 */
public interface IDefaultContextService extends IService {
	interface IContextFilter {
		boolean select(IPeerNode node);
	}

	/** The default context accepted by the filter (null = any), or null. */
	IPeerNode getDefaultContext(IContextFilter filter);

	void setDefaultContext(IPeerNode node);
}
