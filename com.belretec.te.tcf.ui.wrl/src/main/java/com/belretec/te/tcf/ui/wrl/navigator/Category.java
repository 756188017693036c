/*
 * Places TCF peer nodes that WRLinuxUtils recognizes into a navigator category, and gives that
 * category a single child: a node that opens a new-configuration wizard. belongsTo is the
 * membership test. getChildren builds the wizard node on its first call and keeps it in a field
 * for later calls.
 */
package com.belretec.te.tcf.ui.wrl.navigator;

import com.belretec.te.tcf.core.wrl.WRLinuxUtils;
import com.belretec.te.tcf.ui.wrl.activator.UIPlugin;
import com.belretec.te.tcf.ui.wrl.nls.Messages;

import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.ui.views.navigator.nodes.NewWizardNode;

/**
 * Category implementation.
 */
public class Category extends org.eclipse.tcf.te.ui.views.categories.Category {
	// The category id
	public final static String ID = "com.belretec.te.tcf.ui.wrl.views.category"; //$NON-NLS-1$

	// Reference to the new config node
	private NewWizardNode newConfigNode;

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.views.interfaces.ICategorizable#belongsTo(java.lang.Object)
	 */
	@Override
	public boolean belongsTo(Object element) {
	    // Only IPeerNode elements can belong; anything else, null included, falls through to
	    // false.
	    if (null != element && element instanceof IPeerNode)
	    	return WRLinuxUtils.isWRLinuxPeerNode((IPeerNode)element);

	    return false;
    }

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#getChildren(java.lang.Object)
	 */
	@Override
    public Object[] getChildren() {
		// Lazy nodes creation
		if (newConfigNode == null)
			newConfigNode = new NewWizardNode("com.belretec.te.tcf.ui.wrl.wizards.NewConfigWizard", Messages.ContentProviderDelegate_newNode, UIPlugin.getImage("NewWRLinuxConfigurationWizard"), this); //$NON-NLS-1$ //$NON-NLS-2$

	    // Each call returns a new one-element array, but the node inside is the same instance
	    // every time after the first call.
	    return new Object[] { newConfigNode };
    }

}
