/*
 * Hides every menu contribution whenever the context is a NewWizardNode and shows contributions
 * for all other contexts; contributionID is never consulted.
 */
package com.belretec.te.tcf.ui.internal.services;

import org.eclipse.tcf.te.runtime.services.AbstractService;
import org.eclipse.tcf.te.runtime.services.interfaces.IMenuService;
import org.eclipse.tcf.te.ui.views.navigator.nodes.NewWizardNode;

/**
 * Implementation of the menu service.
 */
public class MenuService extends AbstractService implements IMenuService {

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.runtime.services.interfaces.IMenuService#isVisible(java.lang.Object, java.lang.String)
	 */
	@Override
    public boolean isVisible(Object context, String contributionID) {
		if (context instanceof NewWizardNode) {
			return false;
		}
		// Any other context, null included, leaves the contribution visible.
		return true;
	}

}
