/*
 * Checks that the menu service this bundle registers, picked out of the service manager's list by
 * its class, hides a contribution on a new-wizard node and shows the same contribution on an
 * ordinary object.
 */
package com.belretec.te.tcf.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belretec.te.tcf.ui.internal.services.MenuService;
import com.belretec.te.tests.OsgiRunner;

import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.runtime.services.interfaces.IMenuService;
import org.eclipse.tcf.te.runtime.services.interfaces.IService;
import org.eclipse.tcf.te.ui.views.navigator.nodes.NewWizardNode;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The UI bundle as plugin.xml joins it.
 */
@RunWith(OsgiRunner.class)
public class UiBundleTest {

	@Test
	public void menuServiceHidesContributionsOnNewWizardNodesOnly() {
		IMenuService menu = null;
		// The service manager is asked with this test as the context object; if several
		// MenuService instances are listed, the last one wins.
		for (IService service : ServiceManager.getInstance().getServices(this, IMenuService.class, false)) {
			if (service instanceof MenuService) menu = (IMenuService)service;
		}
		// The same contribution id is checked on both objects, so the two results can differ only
		// by the type of the object passed in.
		assertFalse(menu.isVisible(new NewWizardNode("wizard", "New", null, null), "any.contribution"));
		assertTrue(menu.isVisible(this, "any.contribution"));
	}
}
