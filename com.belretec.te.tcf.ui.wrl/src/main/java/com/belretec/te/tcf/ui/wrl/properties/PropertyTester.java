package com.belretec.te.tcf.ui.wrl.properties;

import com.belretec.te.tcf.core.wrl.WRLinuxUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IDefaultContextService;

/**
 * Property tester implementation.
 */
public class PropertyTester extends org.eclipse.core.expressions.PropertyTester {

	/**
	 * This is a property tester implementation to tester properties passed in
	 * the tests expressions as 'properties' tags.
	 *
	 * @param receiver The receiver of the property test. Must not be
	 *            <code>null</code>.
	 * @param property The property to test. Must not be <code>null</code>.
	 * @param args Additional arguments to evaluate the property. If a method
	 *            isn't parameterized an empty array will be passed.
	 * @param expectedValue The expected value of the property. Can be
	 *            <code>null</code> if not given.
	 * @return <code>True</code> if the tested property holds,
	 *         <code>false</code> otherwise.
	 */
	@Override
	public boolean test(final Object receiver, final String property, final Object[] args, final Object expectedValue) {
		// This is the only property handled here. Any other name falls through to false.
		if ("isTargetAvailable".equals(property)) { //$NON-NLS-1$
			final AtomicBoolean contextAvailable = new AtomicBoolean(false);
			try {
				// invokeAndWait blocks the caller until the runnable finishes on the TCF dispatch
				// thread. The AtomicBoolean carries the result back out.
				Protocol.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						IDefaultContextService service = ServiceManager.getInstance().getService(IDefaultContextService.class);
						IPeerNode peerNode = service.getDefaultContext(null);
						if (peerNode != null) {
							String remoteServices = peerNode.getStringProperty("RemoteServices"); //$NON-NLS-1$
							// Splits on commas and any following whitespace. For example,
							// "Locator, ProcessesV1,Memory" gives [Locator, ProcessesV1, Memory].
							List<String> remote = remoteServices != null ? Arrays.asList(remoteServices.split(",\\s*")) : null; //$NON-NLS-1$
							contextAvailable.set(WRLinuxUtils.isWRLinuxPeerNode(peerNode) && remote != null && remote.contains("ProcessesV1")); //$NON-NLS-1$
							if (contextAvailable.get())
								return;
						}
					}
				});
			} catch (Exception e) {
				// do nothing
			}
			// If anything throws, including a missing service, the result stays false.
			return contextAvailable.get();
		}

		// unknown property
		return false;
	}
}
