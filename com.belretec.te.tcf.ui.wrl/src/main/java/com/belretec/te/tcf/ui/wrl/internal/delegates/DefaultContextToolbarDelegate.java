package com.belretec.te.tcf.ui.wrl.internal.delegates;

import org.eclipse.tcf.te.tcf.ui.delegates.AbstractDefaultContextToolbarDelegate;

/**
 * This class provides the default context specific toolbar related stuff.
 */
public class DefaultContextToolbarDelegate extends AbstractDefaultContextToolbarDelegate {
	@Override
	public String[] getToolbarNewConfigWizardIds(Object node) {
		// The same single wizard id is returned whatever node is passed; the node is not
		// inspected.
		return new String[] { "com.belretec.te.tcf.ui.wrl.wizards.NewConfigWizard" }; //$NON-NLS-1$
	}
}
