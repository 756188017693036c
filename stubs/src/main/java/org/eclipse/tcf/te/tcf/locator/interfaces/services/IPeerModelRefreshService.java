/* Stand-in for Target Explorer's peer model refresh service, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.interfaces.services;

import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;

public interface IPeerModelRefreshService {
	/** Reads the static peers again; callback may be null. */
	void refresh(ICallback callback);
}
