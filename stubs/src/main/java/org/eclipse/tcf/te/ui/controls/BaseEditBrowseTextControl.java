/* Stand-in for Target Explorer's edit field with label and browse button, written from the callers in this project. */
package org.eclipse.tcf.te.ui.controls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.tcf.te.ui.controls.validator.Validator;
import org.eclipse.tcf.te.ui.jface.interfaces.IValidatingContainer;
import org.eclipse.tcf.te.ui.swt.SWTControlUtil;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A label (or check box), an edit field (text, or combo with history) and a browse button in one row.
 * The edit field is validated by an optional validator; changes are reported to the validating container.
 */
public class BaseEditBrowseTextControl extends BaseDialogPageControl implements ModifyListener {
	private static final int HISTORY_SIZE = 10;

	private boolean hideBrowseButton;
	private boolean hideEditFieldControl;
	private boolean hasHistory = true;
	private boolean labelIsButton;
	private int labelButtonStyle = SWT.CHECK;
	private boolean parentControlIsInnerPanel;
	private boolean readOnly;
	private String editFieldLabel = ""; //$NON-NLS-1$
	private String buttonLabel = "&Browse..."; //$NON-NLS-1$
	private Validator editFieldValidator;

	private Control labelControl;
	private Control editFieldControl;
	private Button buttonControl;
	private ControlDecoration controlDecoration;

	/**
	 * @param parentPage The parent page or <code>null</code>.
	 */
	public BaseEditBrowseTextControl(IDialogPage parentPage) {
		super(parentPage);
	}

	/**
	 * Group frames are not used in this project: the control is always laid out without one.
	 */
	public void setIsGroup(boolean isGroup) {
	}

	public void setHideBrowseButton(boolean hide) {
		hideBrowseButton = hide;
	}

	public void setHideEditFieldControl(boolean hide) {
		hideEditFieldControl = hide;
	}

	/**
	 * If set (the default), the edit field is a combo keeping a history of values.
	 */
	public void setHasHistory(boolean hasHistory) {
		this.hasHistory = hasHistory;
	}

	public boolean hasHistory() {
		return hasHistory;
	}

	public void setLabelIsButton(boolean labelIsButton) {
		this.labelIsButton = labelIsButton;
	}

	public boolean isLabelIsButton() {
		return labelIsButton;
	}

	public void setLabelButtonStyle(int style) {
		labelButtonStyle = style;
	}

	/**
	 * If set, the widgets are placed straight into the parent composite instead of an own panel.
	 */
	public void setParentControlIsInnerPanel(boolean inner) {
		parentControlIsInnerPanel = inner;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setEditFieldLabel(String label) {
		editFieldLabel = label != null ? label : ""; //$NON-NLS-1$
		SWTControlUtil.setText(labelControl, editFieldLabel);
	}

	public void setLabelControlText(String text) {
		setEditFieldLabel(text);
	}

	public void setButtonLabel(String label) {
		buttonLabel = label;
	}

	public String getButtonLabel() {
		return buttonLabel;
	}

	public void setEditFieldValidator(Validator validator) {
		editFieldValidator = validator;
	}

	public Control getLabelControl() {
		return labelControl;
	}

	public Control getEditFieldControl() {
		return editFieldControl;
	}

	public ControlDecoration getControlDecoration() {
		return controlDecoration;
	}

	@Override
	public void setupPanel(Composite parent) {
		super.setupPanel(parent);

		int columns = 1 + (hideEditFieldControl ? 0 : 1) + (hideBrowseButton ? 0 : 1);
		Composite panel = parent;
		if (!parentControlIsInnerPanel) {
			panel = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout(columns, false);
			layout.marginHeight = 0; layout.marginWidth = 0;
			panel.setLayout(layout);
			if (parent.getLayout() instanceof GridLayout) {
				GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
				layoutData.horizontalSpan = ((GridLayout)parent.getLayout()).numColumns;
				panel.setLayoutData(layoutData);
			}
			adapt(panel);
		}

		if (labelIsButton) {
			Button button = new Button(panel, labelButtonStyle);
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					onLabelControlSelectedChanged();
				}
			});
			labelControl = button;
		} else {
			labelControl = new Label(panel, SWT.NONE);
		}
		SWTControlUtil.setText(labelControl, editFieldLabel);
		labelControl.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, hideEditFieldControl, false));
		adapt(labelControl);

		if (!hideEditFieldControl) {
			editFieldControl = doCreateEditFieldControl(panel);
			GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
			// In a foreign grid, the edit field takes the columns left over by label and button
			if (parentControlIsInnerPanel && panel.getLayout() instanceof GridLayout) {
				layoutData.horizontalSpan = Math.max(1, ((GridLayout)panel.getLayout()).numColumns - columns + 1);
			}
			layoutData.horizontalIndent = FieldDecorationRegistry.getDefault().getMaximumDecorationWidth();
			editFieldControl.setLayoutData(layoutData);
			controlDecoration = new ControlDecoration(editFieldControl, SWT.LEFT | SWT.TOP);
			controlDecoration.hide();
			if (editFieldValidator == null) {
				editFieldValidator = doCreateEditFieldValidator();
				if (editFieldValidator != null) configureEditFieldValidator(editFieldValidator);
			}
		}

		if (!hideBrowseButton) {
			buttonControl = doCreateButtonControl(panel);
			configureButtonControl(buttonControl);
		}

		if (getFormToolkit() != null) getFormToolkit().paintBordersFor(panel);
		updateEnablement();
	}

	/**
	 * Adapts a created widget to the form toolkit or the parent background.
	 */
	private void adapt(Control control) {
		if (getFormToolkit() != null) {
			if (control instanceof Composite && !(control instanceof Combo)) getFormToolkit().adapt((Composite)control);
			else getFormToolkit().adapt(control, true, true);
		} else if (isAdjustBackgroundColor()) {
			control.setBackground(control.getParent().getBackground());
		}
	}

	/**
	 * Creates the edit field: a combo if there is a history, a text otherwise.
	 */
	protected Control doCreateEditFieldControl(Composite parent) {
		Control control;
		if (hasHistory) {
			control = new Combo(parent, SWT.DROP_DOWN | (readOnly ? SWT.READ_ONLY : SWT.NONE));
		} else {
			control = new Text(parent, SWT.SINGLE | SWT.BORDER | (readOnly ? SWT.READ_ONLY : SWT.NONE));
		}
		adapt(control);
		ModifyListener modifyListener = doGetEditFieldControlModifyListener();
		VerifyListener verifyListener = doGetEditFieldControlVerifyListener();
		if (control instanceof Combo) {
			if (modifyListener != null) ((Combo)control).addModifyListener(modifyListener);
			if (verifyListener != null) ((Combo)control).addVerifyListener(verifyListener);
		} else {
			if (modifyListener != null) ((Text)control).addModifyListener(modifyListener);
			if (verifyListener != null) ((Text)control).addVerifyListener(verifyListener);
		}
		return control;
	}

	protected ModifyListener doGetEditFieldControlModifyListener() {
		return this;
	}

	protected VerifyListener doGetEditFieldControlVerifyListener() {
		return null;
	}

	protected Validator doCreateEditFieldValidator() {
		return null;
	}

	protected void configureEditFieldValidator(Validator validator) {
	}

	protected Button doCreateButtonControl(Composite parent) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(buttonLabel);
		adapt(button);
		return button;
	}

	/**
	 * Lays out the button and makes it call {@link #onButtonControlSelected()}.
	 */
	protected void configureButtonControl(Button button) {
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		layoutData.widthHint = Math.max(SWTControlUtil.convertWidthInCharsToPixels(button, 12), button.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		button.setLayoutData(layoutData);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onButtonControlSelected();
			}
		});
	}

	/**
	 * Called when the browse button is pressed.
	 */
	protected void onButtonControlSelected() {
	}

	/**
	 * Called when the label check box changes: the edit field and button follow its selection.
	 */
	protected void onLabelControlSelectedChanged() {
		updateEnablement();
		modifyText(null);
	}

	public void setLabelControlSelection(boolean selected) {
		if (labelControl instanceof Button) {
			SWTControlUtil.setSelection((Button)labelControl, selected);
			onLabelControlSelectedChanged();
		}
	}

	/**
	 * Returns the selection of the label check box; a plain label counts as selected.
	 */
	public boolean isLabelControlSelected() {
		return labelControl instanceof Button ? SWTControlUtil.getSelection((Button)labelControl) : true;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		updateEnablement();
	}

	private void updateEnablement() {
		SWTControlUtil.setEnabled(labelControl, isEnabled());
		SWTControlUtil.setEnabled(editFieldControl, isEnabled() && isLabelControlSelected());
		SWTControlUtil.setEnabled(buttonControl, isEnabled() && isLabelControlSelected());
		if (!isEnabled()) updateControlDecoration(null, NONE);
	}

	public String getEditFieldControlText() {
		String text = SWTControlUtil.getText(editFieldControl);
		return text != null ? text : ""; //$NON-NLS-1$
	}

	/**
	 * Returns the text the validator checks.
	 */
	public String getEditFieldControlTextForValidation() {
		return getEditFieldControlText();
	}

	public void setEditFieldControlText(String text) {
		SWTControlUtil.setText(editFieldControl, text);
	}

	/**
	 * Sets the items of the history combo, keeping the current text.
	 */
	public void setEditFieldControlHistory(String[] history) {
		if (editFieldControl instanceof Combo && !editFieldControl.isDisposed()) {
			String text = getEditFieldControlText();
			((Combo)editFieldControl).setItems(history != null ? history : new String[0]);
			setEditFieldControlText(text);
		}
	}

	/**
	 * Puts the text into the history combo at the given index, unless it is there already.
	 */
	public void addToEditFieldControlHistory(String text, int index) {
		if (text != null && editFieldControl instanceof Combo && !editFieldControl.isDisposed() && ((Combo)editFieldControl).indexOf(text) < 0) {
			((Combo)editFieldControl).add(text, Math.min(index, ((Combo)editFieldControl).getItemCount()));
		}
	}

	@Override
	public void modifyText(ModifyEvent e) {
		isValid();
		IValidatingContainer container = getValidatingContainer();
		if (container != null) container.validate();
	}

	/**
	 * Validates the edit field text with the validator, if the edit field is enabled.
	 */
	@Override
	public boolean isValid() {
		boolean valid = super.isValid();
		if (editFieldValidator != null && SWTControlUtil.isEnabled(editFieldControl)) {
			valid = editFieldValidator.isValid(getEditFieldControlTextForValidation());
			setMessage(editFieldValidator.getMessage(), editFieldValidator.getMessageType());
		}
		updateControlDecoration(getMessage(), getMessageType());
		return valid;
	}

	/**
	 * Shows the message as decoration of the edit field, or hides the decoration if there is none.
	 */
	public void updateControlDecoration(String message, int messageType) {
		if (controlDecoration == null || editFieldControl.isDisposed()) return;
		String id = messageType == ERROR ? FieldDecorationRegistry.DEC_ERROR : messageType == WARNING ? FieldDecorationRegistry.DEC_WARNING
						: messageType == INFORMATION ? FieldDecorationRegistry.DEC_INFORMATION : null;
		if (message == null || id == null) {
			controlDecoration.hide();
		} else {
			controlDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(id).getImage());
			controlDecoration.setDescriptionText(message);
			controlDecoration.show();
		}
	}

	private String getHistoryKey(String idPrefix) {
		return (idPrefix != null ? idPrefix + "." : "") + getClass().getName() + ".history"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Returns the history stored in the settings, or <code>null</code>.
	 */
	public String[] getHistory(IDialogSettings settings, String idPrefix) {
		return settings != null ? settings.getArray(getHistoryKey(idPrefix)) : null;
	}

	/**
	 * Stores the history items with the current text first.
	 */
	@Override
	public void doSaveWidgetValues(IDialogSettings settings, String idPrefix) {
		if (!hasHistory || !(editFieldControl instanceof Combo)) return;
		List<String> history = new ArrayList<String>(Arrays.asList(SWTControlUtil.getItems(editFieldControl)));
		String text = getEditFieldControlText().trim();
		if (text.length() > 0) {
			history.remove(text);
			history.add(0, text);
		}
		while (history.size() > HISTORY_SIZE) history.remove(history.size() - 1);
		settings.put(getHistoryKey(idPrefix), history.toArray(new String[history.size()]));
	}

	@Override
	public void doRestoreWidgetValues(IDialogSettings settings, String idPrefix) {
		String[] history = getHistory(settings, idPrefix);
		if (hasHistory && history != null) setEditFieldControlHistory(history);
	}
}
