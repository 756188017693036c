/*
 * Checks under the OSGi runner that the core bundle has started as registered. The activator holds
 * a bundle context, and the global IShdService is a ShdService. The service manager hands out that
 * same object as the IAgentService of the SHD peer node, but gives no agent service for any other
 * node.
 */
package com.belretec.te.tcf.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belretec.te.tcf.core.activator.CoreBundleActivator;
import com.belretec.te.tcf.core.interfaces.agents.IAgentService;
import com.belretec.te.tcf.core.interfaces.shd.IShdService;
import com.belretec.te.tcf.core.shd.ShdService;
import com.belretec.te.tests.OsgiRunner;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.tcf.core.TransientPeer;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.te.runtime.model.factory.Factory;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The core bundle as plugin.xml joins it: activator started, SHD service serving its own node.
 */
@RunWith(OsgiRunner.class)
public class CoreBundleTest {

	@Test
	public void shdServiceIsTheAgentServiceOfItsOwnNodeOnly() {
		assertNotNull("activator ran", CoreBundleActivator.getContext());
		IShdService shd = ServiceManager.getInstance().getService(IShdService.class);
		assertTrue(shd instanceof ShdService);
		// The agent service lookup is keyed by node, so for the node returned by getPeerModel it
		// must give back the identical instance, not another ShdService.
		assertSame(shd, ServiceManager.getInstance().getService(shd.getPeerModel(), IAgentService.class));

		Map<String, String> props = new HashMap<String, String>();
		props.put(IPeer.ATTR_ID, "other");
		props.put(IPeer.ATTR_NAME, "Other");
		// A transient node built by the model factory is never persisted, yet it is a full peer
		// node, so a null result shows that the agent service is bound to the SHD node alone.
		IPeerNode other = Factory.getInstance().newInstance(IPeerNode.class, new Object[] { ModelManager.getPeerModel(), new TransientPeer(props) });
		assertNull(ServiceManager.getInstance().getService(other, IAgentService.class));
	}
}
