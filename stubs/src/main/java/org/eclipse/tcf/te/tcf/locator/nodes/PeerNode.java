/* Stand-in for Target Explorer's peer node, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.locator.nodes;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.te.runtime.callback.Callback;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;
import org.eclipse.tcf.te.runtime.properties.PropertiesContainer;
import org.eclipse.tcf.te.runtime.stepper.interfaces.IStepperOperationService;
import org.eclipse.tcf.te.runtime.stepper.utils.StepperHelper;
import org.eclipse.tcf.te.tcf.locator.delegates.PeerNodeValidationDelegate;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerModel;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

/**
 * A peer node: a properties container holding the peer and the connect state. Connecting and
 * disconnecting run the "connect" and "disconnect" step groups through the stepper.
 */
public class PeerNode extends PropertiesContainer implements IPeerNode {
	/** The model is not kept: nodes find the model through ModelManager. */
	public PeerNode(IPeerModel model, IPeer peer) {
		setProperty(PROPERTY_INSTANCE, peer);
		setProperty(PROPERTY_CONNECT_STATE, Integer.valueOf(1));
		setChangeEventsEnabled(true);
	}

	@Override
	public IPeer getPeer() {
		return (IPeer)getProperty(PROPERTY_INSTANCE);
	}

	@Override
	public String getPeerId() {
		return getPeer().getID();
	}

	@Override
	public String getPeerType() {
		return getPeer().getAttributes().get("Type"); //$NON-NLS-1$
	}

	@Override
	public String getName() {
		return getPeer().getName();
	}

	@Override
	public boolean isValid() {
		PeerNodeValidationDelegate delegate = PeerNodeValidationDelegate.getDelegate(getPeerType());
		return delegate == null || delegate.isValid(this);
	}

	@Override
	public boolean isVisible() {
		PeerNodeValidationDelegate delegate = PeerNodeValidationDelegate.getDelegate(getPeerType());
		return delegate == null || delegate.isVisible(this);
	}

	@Override
	public int getConnectState() {
		return getIntProperty(PROPERTY_CONNECT_STATE);
	}

	@Override
	public void setConnectState(int state) {
		setProperty(PROPERTY_CONNECT_STATE, Integer.valueOf(state));
	}

	@Override
	public boolean isConnectStateChangeAllowed(int action) {
		int state = getConnectState();
		if (action == 11) return (state == 1 || state == 21) && isValid();
		return action == 1 && (state == 11 || state == 21);
	}

	@Override
	public void changeConnectState(final int action, ICallback callback, IProgressMonitor monitor) {
		String operation = action == 11 ? "connect" : "disconnect"; //$NON-NLS-1$ //$NON-NLS-2$
		IStepperOperationService service = StepperHelper.getService(this, operation);
		if (!isConnectStateChangeAllowed(action) || service == null) {
			callback.done(this, new Status(IStatus.ERROR, "tcf.stubs", "Cannot " + operation + " " + getName() + " now.")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			return;
		}
		final int transitional = action == 11 ? -12 : -2;
		setConnectState(transitional);
		StepperHelper.scheduleStepperJob(this, operation, service, new PropertiesContainer(), new Callback(callback) {
			@Override
			protected void internalDone(Object caller, IStatus status) {
				// The steps set the final state; if they did not, set it from the result
				if (getConnectState() == transitional) setConnectState(status.isOK() ? action : 1);
			}
		}, monitor);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter.isInstance(this)) return (T)this;
		if (adapter == IPeer.class) return (T)getPeer();
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	@Override
	public String toString() {
		return getName();
	}
}
