/*
 * Hides menu and navigator contributions by their id suffix and shows everything else. The context
 * argument plays no part in the choice.
 */
package com.belretec.te.tcf.ui.wrl.internal.services;

import org.eclipse.tcf.te.runtime.services.AbstractService;
import org.eclipse.tcf.te.runtime.services.interfaces.IMenuService;

/**
 * The menu service implementation.
 */
public class MenuService extends AbstractService implements IMenuService {

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.runtime.services.interfaces.IMenuService#isVisible(java.lang.Object, java.lang.String)
	 */
	@Override
    public boolean isVisible(Object context, String contributionID) {
		// A suffix match hides the item, so for example any id ending in file.export is hidden. A
		// null contributionID would throw here.
		if (contributionID.endsWith("GoIntoActionProvider") //$NON-NLS-1$
				|| contributionID.endsWith("menu.diagnostics") //$NON-NLS-1$
				|| contributionID.endsWith("file.import") //$NON-NLS-1$
				|| contributionID.endsWith("file.export") //$NON-NLS-1$
				) {
			return false;
		}

		return true;
	}

}
