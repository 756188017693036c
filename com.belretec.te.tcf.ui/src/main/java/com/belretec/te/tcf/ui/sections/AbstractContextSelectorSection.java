package com.belretec.te.tcf.ui.sections;

import com.belretec.te.tcf.ui.nls.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.tcf.te.runtime.properties.PropertiesContainer;
import org.eclipse.tcf.te.runtime.stepper.interfaces.IStepperOperationService;
import org.eclipse.tcf.te.runtime.stepper.utils.StepperHelper;
import org.eclipse.tcf.te.ui.activator.UIPlugin;
import org.eclipse.tcf.te.ui.views.controls.AbstractContextSelectorControl;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Abstract context selector section implementation.
 */
public abstract class AbstractContextSelectorSection extends org.eclipse.tcf.te.tcf.ui.sections.AbstractContextSelectorSection {

	/**
	 * The connect action.
	 */
	protected class ConnectAction extends Action {
		/**
		 * The last selection passed to selectionChanged. run acts on it without querying the
		 * selector again.
		 */
		private ISelection selection = null;

		/**
		 * Constructor.
		 */
	    public ConnectAction() {
	    	// No label, so it appears as an icon with a tooltip. It stays disabled until a
	    	// suitable selection arrives.
	    	super(null, AS_PUSH_BUTTON);
	    	setEnabled(false);

	        setImageDescriptor(UIPlugin.getImageDescriptor("ActionConnect"));
	        setToolTipText(Messages.ContextSelectorSection_connect_tooltip);
	    }

	    /**
	     * Called when the selection in the selector has changed.
	     *
	     * @param selection The current selection. Must not be <code>null</code>.
	     */
	    public void selectionChanged(ISelection selection) {
	    	this.selection = selection;
			// Enabled only for a single-element selection whose stepper service reports "connect"
			// as enabled. Any other selection disables it.
			if (selection instanceof IStructuredSelection && ((IStructuredSelection)selection).size() == 1) {
				Object context = ((IStructuredSelection)selection).getFirstElement();
				String operation = "connect";
				IStepperOperationService stepperOperationService = StepperHelper.getService(context, operation);
				if (stepperOperationService != null && stepperOperationService.isEnabled(context, operation)) {
		            setEnabled(true);
		            return;
				}
	        }
            setEnabled(false);
	    }

	    /* (non-Javadoc)
         * @see org.eclipse.jface.action.Action#run()
         */
        @Override
        public void run() {
        	// Disabled before the job is scheduled, so a second click cannot schedule it again.
        	// The next selectionChanged decides enablement anew.
        	setEnabled(false);
			if (selection instanceof IStructuredSelection && ((IStructuredSelection)selection).size() == 1) {
				Object context = ((IStructuredSelection)selection).getFirstElement();
				String operation = "connect";
				IStepperOperationService stepperOperationService = StepperHelper.getService(context, operation);
                // Enablement is not checked again here. Only the presence of the service is
                // required.
                if (stepperOperationService != null) {
            		StepperHelper.scheduleStepperJob(context, operation, stepperOperationService, new PropertiesContainer(), null, null);
                }
	        }
        }
	};

	private ConnectAction connectAction;

	/**
	 * Returns the context selector control.
	 *
	 * @return The context selector control or <code>null</code>.
	 */
    protected AbstractContextSelectorControl getSelector() {
		return selector;
	}

	/**
	 * Constructor.
	 *
	 * @param form The parental managed form. Must not be <code>null</code>
	 * @param parent The parent composite. Must not be <code>null</code>.
	 */
	public AbstractContextSelectorSection(final IManagedForm form, final Composite parent) {
	    super(form, parent, ExpandableComposite.EXPANDED);

	    getSection().setText(Messages.ContextSelectorSection_title);
    }

	/**
     * Returns if to show or hide the connect actions.
     * <p>
     * Overwrite in derived classes to change the behavior.
     */
    protected boolean doShowConnectAction() {
    	return true;
    }

	/**
	 * Returns the property container data key to be used for persisting
	 * the context list of highlighted peer nodes.
	 *
	 * @return The property data container key.
	 */
	protected String getContextListDataKey() {
		// The advanced options section reads its context from this same key.
		return "contextList";
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.views.forms.parts.AbstractContextSelectorSection#createSectionToolbarItems(org.eclipse.ui.forms.widgets.Section, org.eclipse.ui.forms.widgets.FormToolkit, org.eclipse.jface.action.ToolBarManager)
	 */
	@Override
    protected void createSectionToolbarItems(Section section, FormToolkit toolkit, ToolBarManager tlbMgr) {
		if(doShowConnectAction()) {
			// Created once and reused, so dataChanged keeps updating the instance that is on the
			// toolbar.
			if (connectAction == null) {
				connectAction = new ConnectAction();
		    }
			tlbMgr.add(connectAction);
		}
	    // The separator is added even when the connect action is hidden.
	    tlbMgr.add(new Separator());
	    super.createSectionToolbarItems(section, toolkit, tlbMgr);
    }

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.tcf.ui.forms.parts.AbstractContextSelectorSection#dataChanged()
	 */
	@Override
	public void dataChanged() {
	    // The parent update runs first. The connect action is then refreshed from the selector's
	    // current selection.
	    super.dataChanged();
	    // Update the connect action as well
	    if (connectAction != null) connectAction.selectionChanged(selector.getSelection());
	}
}
