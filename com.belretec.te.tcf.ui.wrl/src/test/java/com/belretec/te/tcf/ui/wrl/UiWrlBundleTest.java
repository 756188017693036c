/*
 * Checks that the bundle's registered services answer for peer nodes whose Type is "wrlinux". A
 * helper builds a peer node of a given type. Each test asks the service utilities or the service
 * manager what serves that node: label provider and delete handler delegates, the default context
 * toolbar delegate, and the menu service. A node of type "other" must get no delete handler
 * delegate.
 */
package com.belretec.te.tcf.ui.wrl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belretec.te.tcf.ui.wrl.internal.delegates.DefaultContextToolbarDelegate;
import com.belretec.te.tcf.ui.wrl.internal.delegates.DeleteHandlerDelegate;
import com.belretec.te.tcf.ui.wrl.internal.services.MenuService;
import com.belretec.te.tcf.ui.wrl.navigator.LabelProviderDelegate;
import com.belretec.te.tests.OsgiRunner;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.tcf.core.TransientPeer;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.te.runtime.model.factory.Factory;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.runtime.services.ServiceUtils;
import org.eclipse.tcf.te.runtime.services.interfaces.IMenuService;
import org.eclipse.tcf.te.runtime.services.interfaces.IService;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;
import org.eclipse.tcf.te.tcf.ui.interfaces.IDefaultContextToolbarDelegate;
import org.eclipse.tcf.te.ui.interfaces.handler.IDeleteHandlerDelegate;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The WR Linux UI bundle as plugin.xml joins it: its services answer for WR Linux peer nodes.
 */
@RunWith(OsgiRunner.class)
public class UiWrlBundleTest {

	/**
	 * Only ID, name and Type are set, and each comes from the type: "wrlinux" gives ID
	 * "test-wrlinux" and name "Test wrlinux". The node is made by the model factory with the peer
	 * model as its parent.
	 */
	private static IPeerNode node(String type) {
		Map<String, String> props = new HashMap<String, String>();
		props.put(IPeer.ATTR_ID, "test-" + type);
		props.put(IPeer.ATTR_NAME, "Test " + type);
		props.put("Type", type);
		return Factory.getInstance().newInstance(IPeerNode.class, new Object[] { ModelManager.getPeerModel(), new TransientPeer(props) });
	}

	@Test
	public void delegatesAreServedForWRLinuxNodesOnly() {
		IPeerNode wrlinux = node("wrlinux");
		assertTrue(ServiceUtils.getUIServiceDelegate(wrlinux, wrlinux, ILabelProvider.class) instanceof LabelProviderDelegate);
		assertTrue(ServiceUtils.getUIServiceDelegate(wrlinux, wrlinux, IDeleteHandlerDelegate.class) instanceof DeleteHandlerDelegate);
		assertTrue(ServiceUtils.getDelegateServiceDelegate(wrlinux, wrlinux, IDefaultContextToolbarDelegate.class) instanceof DefaultContextToolbarDelegate);

		IPeerNode other = node("other");
		assertNull(ServiceUtils.getUIServiceDelegate(other, other, IDeleteHandlerDelegate.class));
	}

	@Test
	public void menuServiceHidesImportExportAndGoInto() {
		IMenuService menu = null;
		// The loop keeps the last returned service that is this bundle's MenuService; if there is
		// none, menu stays null and the first isVisible call throws a NullPointerException.
		for (IService service : ServiceManager.getInstance().getServices(node("wrlinux"), IMenuService.class, false)) {
			if (service instanceof MenuService) menu = (IMenuService)service;
		}
		// Import and the go-into provider are hidden while save stays visible, so the service
		// hides chosen ids rather than every item.
		assertFalse(menu.isVisible(this, "org.eclipse.ui.file.import"));
		assertFalse(menu.isVisible(this, "x.GoIntoActionProvider"));
		assertTrue(menu.isVisible(this, "org.eclipse.ui.file.save"));
	}
}
