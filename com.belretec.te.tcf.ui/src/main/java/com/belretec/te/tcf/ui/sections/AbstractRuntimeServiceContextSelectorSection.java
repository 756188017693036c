package com.belretec.te.tcf.ui.sections;

import com.belretec.te.tcf.ui.controls.RuntimeServiceContextSelectorControl;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.ui.views.controls.AbstractContextSelectorControl;
import org.eclipse.ui.forms.IManagedForm;

/**
 * Section implementation displaying the runtime service selection context selector.
 */
public abstract class AbstractRuntimeServiceContextSelectorSection extends AbstractContextSelectorSection {

	/**
	 * Returns the runtime services IDs the context selector should filter on.
	 *
	 * @return The runtime service IDs.
	 */
	public abstract String[] getRuntimeServices();

	/**
	 * Determine if disconnected contexts (peers) should be shown in the context
	 * selector or not.
	 *
	 * @return <code>True</code> if disconnected contexts should be shown in the
	 *         context selector, <code>false</code> otherwise.
	 */
	public boolean doShowDisconnectedContexts() { return false; }

	/*
	 * Make sure the connect action is not shown.
	 */
	@Override
	protected boolean doShowConnectAction() {
		// Subclasses of this section never get the connect action, whatever the base section would
		// choose.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.ui.sections.AbstractContextSelectorSection#doCreateContextSelector()
	 */
	@Override
	protected AbstractContextSelectorControl doCreateContextSelector() {
		// getRuntimeServices() and doShowDisconnectedContexts() are read once, when the control is
		// created. Later changes to what they return do not affect this control.
		return new RuntimeServiceContextSelectorControl(this, null, getRuntimeServices(), doShowDisconnectedContexts()) {
			@Override
			protected boolean isValidContext(final IPeerNode peerNode) {
				// A peer is listed only if it passes both the control's own check and the
				// section's overridable one. The qualified this is needed: a plain isValidContext
				// call here would call this method again and recurse.
				return super.isValidContext(peerNode) && AbstractRuntimeServiceContextSelectorSection.this.isValidContext(peerNode);
			}
		};
	}

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.ui.sections.AbstractContextSelectorSection#doConfigureContextSelector(org.eclipse.tcf.te.ui.views.controls.AbstractContextSelectorControl)
	 */
	@Override
	protected void doConfigureContextSelector(AbstractContextSelectorControl contextSelector) {
		contextSelector.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Each selection change goes through dataChanged(), so picking another context is
				// treated like any other edit in the section.
				dataChanged();
			}
		});
	}

	/**
	 * Determines if the given peer node is valid and can be shown in the
	 * context selector. The default implementation returns always
	 * <code>true</code>. Subclasses may override.
	 *
	 * @param peerNode The peer node or <code>null</code>.
	 * @return <code>True</code> if the node is valid, <code>false</code> otherwise.
	*/
	 protected boolean isValidContext(final IPeerNode peerNode) {
	 	// Default accepts every node, including null, so only the runtime service filter applies.
	 	return true;
	 }

	/**
	 * Constructor.
	 *
	 * @param form The managed form the new section is bound to. Must not be <code>null</code>.
	 * @param parent The parent composite. Must not be <code>null</code>.
	 */
	public AbstractRuntimeServiceContextSelectorSection(IManagedForm form, Composite parent) {
		super(form, parent);
	}
}
