package com.belretec.te.tcf.ui.sections;

import com.belretec.te.tcf.core.utils.TargetDataBaseHelper;
import com.belretec.te.tcf.ui.nls.Messages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.tcf.te.core.interfaces.IConnectable;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.persistence.utils.DataHelper;
import org.eclipse.tcf.te.runtime.properties.PropertiesContainer;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.utils.PeerNodeDataHelper;
import org.eclipse.tcf.te.ui.dialogs.AbstractSectionDialog;
import org.eclipse.tcf.te.ui.interfaces.data.IDataExchangeNode;
import org.eclipse.tcf.te.ui.interfaces.data.IUpdatable;
import org.eclipse.tcf.te.ui.jface.interfaces.IValidatingContainer;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Base class for advanced options button section.
 */
public abstract class AbstractAdvancedOptionsButtonSection extends org.eclipse.tcf.te.ui.forms.parts.AbstractSection implements IDataExchangeNode, IUpdatable {

	// empty advanced options container to use by default to avoid null pointer exception
	private final IPropertiesContainer EMPTY_PROPERTIESCONTAINER = new PropertiesContainer();

	// The original data container
	protected IPropertiesContainer odc = null;

	// Advanced (misc) options
	IPropertiesContainer advancedOptions = EMPTY_PROPERTIESCONTAINER;

	// Parameter list - describing the underlying key/values pairs for advancedOptions
	final AtomicReference<List<Map<String, Object>>> parameterList = new AtomicReference<List<Map<String, Object>>>();

	/**
	 * First entry of the last decoded "contextList", or null. It is the key for both caches.
	 */
	IPeerNode context = null;

	// the caches used for keeping context specific advanced options and parameter list
	private Map<IPeerNode, IPropertiesContainer> optionsCache = new HashMap<IPeerNode, IPropertiesContainer>();
	/**
	 * Keyed by context. When a context is reselected, a list found here is used instead of calling
	 * getParameterList again.
	 */
	private Map<IPeerNode, List<Map<String, Object>>> parameterListCache = new HashMap<IPeerNode, List<Map<String, Object>>>();

	// The advanced options button controls
	protected Button advancedButton = null;
	protected ControlDecoration advancedDecoration = null;

	protected abstract String getAdvancedOptionsButtonLabel();
	protected abstract String getAdvancedOptionsDialogWindowTitle();
	protected abstract String getAdvancedOptionsDialogTitle();
	protected abstract String getAdvancedOptionsDialogMessage();
	protected abstract String getAdvancedOptionsDialogHelpId();
	protected abstract String getAdvancedOptionsDataKey();

	/**
	 * Returns nothing. The list reaches this section only through updateParameterList, which also
	 * caches a non-empty list for the node.
	 */
	protected abstract void getParameterList(IPeerNode node);

	/**
	 * Three tooltips: disabled, enabled with no stored user options, and enabled with user
	 * options.
	 */
	protected String getAdvancedOptionsButtonTooltip(final boolean enabled) {
		if(!enabled) {
			return Messages.AbstractAdvancedOptionsButtonSection_noOptions_tooltip;
		}
		else if(advancedOptions.isEmpty()) {
			return Messages.AbstractAdvancedOptionsButtonSection_defaultOptions_tooltip;
		}
		else {
			return Messages.AbstractAdvancedOptionsButtonSection_userOptions_tooltip;
		}
	}

	/**
	 * A null or empty list disables the button but leaves any cached list for ctx as it was. Only
	 * a non-empty list is cached. A list for another context than the current one (one that
	 * arrives late) is only cached.
	 */
	public void updateParameterList(final IPeerNode ctx, final List<Map<String, Object>> paramList) {
	    if(paramList == null || paramList.isEmpty()) {
	    	if (ctx == context) parameterList.set(null);
	    }
	    else {
	    	if (ctx == context) parameterList.set(paramList);
	    	parameterListCache.put(ctx, paramList);
	    }

	    // The argument is not read. updateEnablement works from the current fields when its
	    // runnable runs.
	    updateEnablement(advancedOptions);
    }

	/**
	 * Constructor.
	 *
	 * @param form The form containing this section. Must not be <code>null</code>.
	 * @param parent The parent composite. Must not be <code>null</code>.
	 */
	public AbstractAdvancedOptionsButtonSection(final IManagedForm form, final Composite parent) {
		super(form, parent, ExpandableComposite.NO_TITLE, false);
	}

    /* (non-Javadoc)
     * @see org.eclipse.ui.forms.AbstractFormPart#dispose()
     */
    @Override
    public void dispose() {
    	super.dispose();
    	// With odc null, a later dataChanged returns at once.
    	odc = null;
    	context = null;
    	optionsCache.clear();
    	// A queued enablement runnable checks advancedButton for null, so clearing it turns that
    	// runnable into a no-op.
    	advancedButton = null;
    }

	/* Create the client area of this section.
	 * @param section The new GUI section to be filled up.
	 * @param toolkit Where to create widgets with.
	 * @see org.eclipse.tcf.te.ui.forms.parts.AbstractSection#createClient(org.eclipse.ui.forms.widgets.Section, org.eclipse.ui.forms.widgets.FormToolkit)
	 */
	@Override
	protected void createClient(final Section section, final FormToolkit toolkit) {
	    	Assert.isNotNull(section);
	    	Assert.isNotNull(toolkit);

	    	if (section.getParent().getLayout() instanceof GridLayout) {
	    		section.setLayoutData(getSectionGridLayoutData());
	    	}

	    	// Create the client area of this section.
	    	Composite client = createClientContainer(section, 1, toolkit);
	    	Assert.isNotNull(client);
	    	section.setClient(client);

	    	// Create the panel container
	    	Composite panel = new Composite(client, SWT.NONE);
	    	GridLayout layout = new GridLayout(1, true);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			panel.setLayout(layout);
	    	// END alignment with horizontal grab places the button at the trailing edge of the
	    	// client.
	    	GridData gd = new GridData(SWT.END, SWT.CENTER, true, false);
	    	panel.setLayoutData(gd);
	    	panel.setBackground(client.getBackground());

	    	// Create the advanced button
	    	advancedButton = new Button(panel, SWT.PUSH);
	    	advancedButton.setText(getAdvancedOptionsButtonLabel());
	    	advancedButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
	    	advancedButton.addSelectionListener(new SelectionAdapter() {

	    		/* (non-Javadoc)
	    		 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	    		 */
	    		@Override
	    		public void widgetSelected(SelectionEvent e) {
	    			onAdvancedButtonSelected();
	    		}
	    	});

	    	// Create the context message decoration
	    	advancedDecoration = new ControlDecoration(advancedButton, SWT.TOP | SWT.LEFT);
	    	// Stays hidden until updateEnablement finds user options on an enabled button.
	    	advancedDecoration.hide();

	    	// Leaves the updating state so that later dataChanged calls mark dirty and refresh
	    	// enablement.
	    	setIsUpdating(false);
	}

	protected IValidatingContainer getValidatingContainer() {
		return super.getValidatingContainer();
	}

	protected void onAdvancedButtonSelected() {
		Assert.isNotNull(parameterList);
		AbstractSectionDialog dialog = new AbstractSectionDialog(getManagedForm().getForm().getShell(), getAdvancedOptionsDialogWindowTitle(), getAdvancedOptionsDialogTitle(), getAdvancedOptionsDialogMessage(), false, getAdvancedOptionsDialogHelpId()) {
			/* (non-Javadoc)
			 * @see org.eclipse.tcf.te.ui.dialogs.AbstractSectionDialog#createSections(org.eclipse.ui.forms.IManagedForm, org.eclipse.swt.widgets.Composite)
			 */
			@Override
			protected org.eclipse.tcf.te.ui.forms.parts.AbstractSection[] createSections(IManagedForm form, Composite parent) {
				// Create the advanced settings section
				return new org.eclipse.tcf.te.ui.forms.parts.AbstractSection[] {
							new AdvancedOptionsSection(form, parent, parameterList.get(), true),
					};
			}

			/* (non-Javadoc)
			 * @see org.eclipse.tcf.te.ui.dialogs.AbstractSectionDialog#getDialogSettingsSectionName()
			 */
			@Override
			public String getDialogSettingsSectionName() {
				// The settings section is derived from the concrete subclass, so each subclass
				// keeps its own dialog settings.
				return getDialogSettingsSection(AbstractAdvancedOptionsButtonSection.this.getClass());
			}
		};
		// advancedOptions is rewritten only on OK. It is cleared first so that keys dropped in the
		// dialog do not survive.
		dialog.setupData(advancedOptions);
		if(dialog.open() == Window.OK) {
			// extract the dialog data
			advancedOptions.clearProperties();
			dialog.extractData(advancedOptions);

			// remove default parameters from advanced options
			TargetDataBaseHelper.removeDefaultParameters(advancedOptions, parameterList.get());

			// mark as dirty
			dataChanged();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.interfaces.data.IDataExchangeNode#setupData(org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer)
	 */
	@Override
	public void setupData(final IPropertiesContainer data) {
		Assert.isNotNull(data);

		// Holds the original properties. dataChanged compares the encoded options against this to
		// decide dirtiness.
		odc = new PropertiesContainer();
		odc.setProperties(data.getProperties());

		// Suppresses dataChanged while the fields are being replaced.
		setIsUpdating(true);

		// get the advanced options from the data container
		final String encoded = data.getStringProperty(getAdvancedOptionsDataKey());
		advancedOptions = DataHelper.decodePropertiesContainer(encoded);

		// remove default parameters from advanced options
		TargetDataBaseHelper.removeDefaultParameters(advancedOptions, parameterList.get());

		// get the context from the data container
		final IPeerNode[] contexts = PeerNodeDataHelper.decodeContextList(data.getStringProperty("contextList"));
		// Only the first context counts. An absent or empty list leaves context null, which keeps
		// the button disabled.
		context = (contexts != null && contexts.length > 0) ? contexts[0] : null;

		setIsUpdating(false);

		// Update the dirty state and the enablement
    	dataChanged();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.interfaces.data.IDataExchangeNode#extractData(org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer)
	 */
	@Override
	public void extractData(IPropertiesContainer data) {
		// The key is written every time, including when advancedOptions is empty.
		data.setProperty(getAdvancedOptionsDataKey(), DataHelper.encodePropertiesContainer(advancedOptions));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.interfaces.data.IUpdatable#updateData(org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer)
	 */
	public void updateData(IPropertiesContainer data) {
		// On a context switch, the outgoing context's options are cached first. The incoming
		// context's options then come from the caches or are decoded from data.
		final IPeerNode[] contexts = PeerNodeDataHelper.decodeContextList(data.getStringProperty("contextList"));
		if (contexts != null && contexts.length > 0) {
			// equals against a null context is false, so the first context received always takes
			// the switch path.
			if (!contexts[0].equals(context)) {
				// Options are cached here even when empty. The clearing path below skips empty
				// ones.
				if (context != null) {
					// cache the advanced settings
					optionsCache.put(context, advancedOptions);
				}

				// now get this context
				context = contexts[0];
				// is the new context is already cached? then load
				advancedOptions = optionsCache.containsKey(context) ? optionsCache.get(context) : DataHelper.decodePropertiesContainer(data.getStringProperty(getAdvancedOptionsDataKey()));
				// now load parameter list
				if(parameterListCache.containsKey(context)) {
					parameterList.set(parameterListCache.get(context));
				}
				else {
					// The result arrives through updateParameterList. Until then parameterList
					// keeps the previous context's list, unless the call updates it before
					// returning.
					getParameterList(context);
				}
				dataChanged();
			}
			else {
				// same context, just update the enablement
				updateEnablement(data);
			}
		}
		else {
			if (context != null) {
				// cache the advanced settings and clear
				if(advancedOptions != null && !advancedOptions.isEmpty()) {
					// Empty options are not cached, so a later switch back to this context decodes
					// them from data.
					optionsCache.put(context, advancedOptions);
				}
				// and parameter list
				if(parameterList.get() != null && !parameterList.get().isEmpty()) {
					parameterListCache.put(context, parameterList.get());
				}

				context = null;
				// The shared empty container is used instead of null, so the isEmpty checks in the
				// tooltip and decoration code need no null test.
				advancedOptions = EMPTY_PROPERTIESCONTAINER;
				parameterList.set(null);
				dataChanged();
			}
		}
	}

	/**
	 * Updates the dirty state and the enablement of this section.
	 */
	public void dataChanged() {
		// Skip the data changed handling if the required references are null.
		if (odc == null || isUpdating()) return;

		boolean isDirty = false;

		// Compare the advanced options with the original data
		String newValue = DataHelper.encodePropertiesContainer(advancedOptions);
		// An empty encoding means no options. It is dirty only if the original held a non-blank
		// value, so a missing stored value and an empty one compare equal.
		if("".equals(newValue)) {
			String oldValue = odc.getStringProperty(getAdvancedOptionsDataKey());
			isDirty |= oldValue != null && !"".equals(oldValue.trim());
		}
		else {
			isDirty |= !odc.isProperty(getAdvancedOptionsDataKey(), newValue);
		}

		// Mark the section as dirty if needed
		markDirty(isDirty);

		// At last, update the enablement state
		updateEnablement(odc);
	}

	/**
	 * Update the enablement of this section and its dependent widgets
	 * depending on the current state of the data container (see {@link #setupData(IPropertiesContainer)}.
	 */
	protected void updateEnablement(final IPropertiesContainer data) {
		// Enablement is applied later on the display thread. The runnable reads the fields when it
		// runs, not when it was queued.
		if(advancedButton != null) {
			// Update the enablement on the UI thread.
			getSection().getDisplay().asyncExec(new Runnable() {
				@Override
                public void run() {
					// The section may have been disposed before the runnable ran.
					if(advancedButton != null) {
						// The cast requires every context here to be IConnectable. A null context
						// gives state 0, which disables.
						int connectState = context != null ? ((IConnectable) context).getConnectState() : 0;
		    			// Enabled only when not read-only, the connect state is exactly 11, and a
		    			// non-empty parameter list is known.
		    			boolean enabled = !isReadOnly() && connectState == 11 && parameterList.get() != null && !parameterList.get().isEmpty();
						advancedButton.setEnabled(enabled);
						final String tooltip = getAdvancedOptionsButtonTooltip(enabled);
						advancedButton.setToolTipText(tooltip);
						// show message on button if there are user-defined advanced options
						if(enabled && tooltip != null && !advancedOptions.isEmpty()) {
							advancedDecoration.setDescriptionText(tooltip);
							FieldDecorationRegistry registry = FieldDecorationRegistry.getDefault();
							String decorationId = FieldDecorationRegistry.DEC_INFORMATION;
							FieldDecoration fieldDeco = registry.getFieldDecoration(decorationId);
							if(fieldDeco != null) {
								advancedDecoration.setImage(fieldDeco.getImage());
							}
							advancedDecoration.show();
						}
						else {
							advancedDecoration.hide();
						}
					}
				}
			});
		}
	}

	/**
	 * Returns the GridData object used to layout the advanced options section.
	 * You can override this method in case a different layout data object is
	 * required. Per default a GridData object with GridData.FILL alignment
	 * and true for grab excess horizontal/vertical space is returned.
	 *
	 * @return The GridData object used to layout the advanced options section.
	 */
	protected GridData getSectionGridLayoutData() {
		return new GridData(GridData.FILL, GridData.FILL, true, true);
	}
}
