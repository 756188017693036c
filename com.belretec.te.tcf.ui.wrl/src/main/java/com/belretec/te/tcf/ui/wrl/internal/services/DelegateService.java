/*
 * Hands out delegates for this plugin's peer contexts. Right now the only delegate is one shared
 * toolbar delegate, which supplies the new-configuration wizard id. Callers receive the same
 * instance each time, whatever the peer node or peer model.
 */
package com.belretec.te.tcf.ui.wrl.internal.services;

import com.belretec.te.tcf.ui.wrl.internal.delegates.DefaultContextToolbarDelegate;

import org.eclipse.tcf.te.runtime.services.AbstractService;
import org.eclipse.tcf.te.runtime.services.interfaces.IDelegateService;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerModel;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.ui.interfaces.IDefaultContextToolbarDelegate;

/**
 * Wind River Linux host agent delegate service implementation.
 */
public class DelegateService extends AbstractService implements IDelegateService {
	// Delegates
	private final IDefaultContextToolbarDelegate toolbarDelegate = new DefaultContextToolbarDelegate();

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.runtime.services.interfaces.IDelegateService#getDelegate(java.lang.Object, java.lang.Class)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <V> V getDelegate(Object context, Class<? extends V> delegateType) {
		// A context that is neither a peer node nor a peer model gets null. So does a requested
		// type that is not the toolbar delegate interface or a subtype of it.
		if (context instanceof IPeerNode || context instanceof IPeerModel) {
			if (IDefaultContextToolbarDelegate.class.isAssignableFrom(delegateType)) {
				return (V)toolbarDelegate;
			}
		}

		return null;
	}
}
