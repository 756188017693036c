/*
 * Maps a context and a requested type to the UI delegate that serves it. A QEMU simulator service
 * gets its simulator UI delegate. Peer nodes get label, delete, editor and properties-table
 * delegates. Every peer node shares the same delegate instances, and any unmatched request returns
 * null.
 */
package com.belretec.te.tcf.ui.wrl.internal.services;

import com.belretec.te.tcf.core.wrl.services.QEMUSimulatorService;
import com.belretec.te.tcf.ui.wrl.internal.delegates.DeleteHandlerDelegate;
import com.belretec.te.tcf.ui.wrl.internal.delegates.QEMUSimulatorServiceUIDelegate;
import com.belretec.te.tcf.ui.wrl.navigator.LabelProviderDelegate;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.tcf.te.runtime.services.AbstractService;
import org.eclipse.tcf.te.runtime.services.interfaces.IUIService;
import org.eclipse.tcf.te.runtime.services.interfaces.delegates.ILabelProviderDelegate;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.ui.delegates.NodePropertiesTableUIDelegate;
import org.eclipse.tcf.te.tcf.ui.handler.EditorHandlerDelegate;
import org.eclipse.tcf.te.ui.controls.interfaces.ISimulatorServiceUIDelegate;
import org.eclipse.tcf.te.ui.interfaces.handler.IDeleteHandlerDelegate;
import org.eclipse.tcf.te.ui.interfaces.handler.IEditorHandlerDelegate;
import org.eclipse.tcf.te.ui.interfaces.services.INodePropertiesTableUIDelegate;

/**
 * Linux host agent UI service implementation.
 */
@SuppressWarnings("restriction")
public class UIService extends AbstractService implements IUIService {
	// Delegates
	private final LabelProviderDelegate labelProviderDelegate = new LabelProviderDelegate();
	/**
	 * Created on first request and replaced whenever a request arrives for a different QEMU
	 * service. It therefore always wraps the service from the most recent request.
	 */
	private ISimulatorServiceUIDelegate qemuSimulatorServiceUIDelegate = null;
	private final IDeleteHandlerDelegate deleteHandlerDelegate = new DeleteHandlerDelegate();
	private final IEditorHandlerDelegate editorHandlerDelegate = new EditorHandlerDelegate();
	private final INodePropertiesTableUIDelegate nodePropertiesTableFilterDelegate = new NodePropertiesTableUIDelegate();

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.runtime.services.interfaces.IUIService#getDelegate(java.lang.Object, java.lang.Class)
	 */
	@SuppressWarnings("unchecked")
	@Override
    public <V> V getDelegate(Object context, Class<? extends V> delegateType) {
		if (context instanceof QEMUSimulatorService) {
			// This branch uses an exact class match. Asking for a subtype or supertype of
			// ISimulatorServiceUIDelegate falls through to null.
			if (ISimulatorServiceUIDelegate.class.equals(delegateType)) {
				// A new delegate is built when none exists yet or when the cached one wraps a
				// service that is not equal to this context.
				if (qemuSimulatorServiceUIDelegate == null || !context.equals(qemuSimulatorServiceUIDelegate.getService())) {
					qemuSimulatorServiceUIDelegate = new QEMUSimulatorServiceUIDelegate((QEMUSimulatorService)context);
				}
				return (V)qemuSimulatorServiceUIDelegate;
			}
		}
		else if (context instanceof IPeerNode) {
			// The checks run in order and the first match wins. Both label provider interfaces
			// resolve to the same LabelProviderDelegate object.
			if (ILabelProvider.class.isAssignableFrom(delegateType)) {
				return (V)labelProviderDelegate;
			}
			if (ILabelProviderDelegate.class.isAssignableFrom(delegateType)) {
				return (V)labelProviderDelegate;
			}
			if (IDeleteHandlerDelegate.class.isAssignableFrom(delegateType)) {
				return (V)deleteHandlerDelegate;
			}
			if (IEditorHandlerDelegate.class.isAssignableFrom(delegateType)) {
				return (V)editorHandlerDelegate;
			}
			if (INodePropertiesTableUIDelegate.class.isAssignableFrom(delegateType)) {
				return (V)nodePropertiesTableFilterDelegate;
			}
		}

		// Also reached when a QEMU context asks for a type other than the simulator UI delegate,
		// since peer-node lookups are tried only in the else branch.
		return null;
	}
}
