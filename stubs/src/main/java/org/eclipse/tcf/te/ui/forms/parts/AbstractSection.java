/* Stand-in for Target Explorer's form section part, written from the callers in this project. */
package org.eclipse.tcf.te.ui.forms.parts;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.tcf.te.ui.jface.interfaces.IValidatingContainer;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * A section part bound to a managed form, with a validation message, enabled and read-only
 * state, an "updating" flag (set until the client is created) and a dirty flag that can be cleared.
 * Subclasses call {@link #createClient(Section, FormToolkit)} from their constructor.
 */
public abstract class AbstractSection extends SectionPart implements IMessageProvider, IAdaptable {
	private boolean updating = true;
	private boolean enabled = true;
	private boolean readOnly;
	private boolean dirty;
	private String message;
	private int messageType = NONE;

	public AbstractSection(IManagedForm form, Composite parent, int style) {
		this(form, parent, style, true);
	}

	/**
	 * @param titleBar If <code>true</code>, the section gets a title bar and a description.
	 */
	public AbstractSection(IManagedForm form, Composite parent, int style, boolean titleBar) {
		super(parent, form.getToolkit(), titleBar ? style | ExpandableComposite.TITLE_BAR | Section.DESCRIPTION : style);
		initialize(form);
	}

	/**
	 * Creates the section client.
	 */
	protected abstract void createClient(Section section, FormToolkit toolkit);

	/**
	 * Creates the client composite with a grid layout of the given number of columns.
	 */
	protected Composite createClientContainer(Composite parent, int numColumns, FormToolkit toolkit) {
		return createClientContainer(parent, numColumns, false, toolkit);
	}

	/**
	 * Creates the client composite with a grid layout of the given number of (equal width) columns.
	 */
	protected Composite createClientContainer(Composite parent, int numColumns, boolean equalWidth, FormToolkit toolkit) {
		Composite client = toolkit.createComposite(parent);
		client.setLayout(new GridLayout(numColumns, equalWidth));
		toolkit.paintBordersFor(client);
		return client;
	}

	/**
	 * Creates an empty label spanning the given number of columns.
	 */
	protected void createEmptySpace(Composite parent, int span, FormToolkit toolkit) {
		Label label = toolkit.createLabel(parent, null);
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		layoutData.horizontalSpan = span;
		label.setLayoutData(layoutData);
	}

	/**
	 * Returns the context of the section: the input of the managed form.
	 */
	public Object getContext() {
		return getManagedForm().getInput();
	}

	/**
	 * Returns the container of the managed form if it validates, otherwise <code>null</code>.
	 */
	protected IValidatingContainer getValidatingContainer() {
		Object container = getManagedForm().getContainer();
		return container instanceof IValidatingContainer ? (IValidatingContainer)container : null;
	}

	protected void setIsUpdating(boolean updating) {
		this.updating = updating;
	}

	protected boolean isUpdating() {
		return updating;
	}

	/**
	 * Validates the section. The base clears the message and answers <code>true</code>.
	 */
	public boolean isValid() {
		setMessage(null, NONE);
		return true;
	}

	public void setMessage(String message, int messageType) {
		this.message = message;
		this.messageType = messageType;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public int getMessageType() {
		return messageType;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public void markDirty() {
		dirty = true;
		// Told every time: the form part's own flag is not cleared by markDirty(false)
		getManagedForm().dirtyStateChanged();
	}

	/**
	 * Marks the section dirty, or clean again.
	 */
	public final void markDirty(boolean dirty) {
		if (dirty) {
			markDirty();
		} else if (this.dirty) {
			this.dirty = false;
			getManagedForm().dirtyStateChanged();
		}
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void commit(boolean onSave) {
		super.commit(onSave);
		dirty = false;
	}

	public void saveWidgetValues(IDialogSettings settings) {
	}

	public void restoreWidgetValues(IDialogSettings settings) {
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Object getAdapter(Class adapter) {
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}
}
