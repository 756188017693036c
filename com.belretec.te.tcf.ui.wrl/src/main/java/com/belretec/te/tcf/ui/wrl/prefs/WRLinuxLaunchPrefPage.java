/*
 * Shows a preference page with two checkboxes for launch defaults, non-stop mode and follow-fork
 * mode, backed by the plugin's preference store. init copies the stored values into the two
 * boolean fields. createContents builds the checkboxes from those fields, and their listeners keep
 * the fields in step as the user clicks. performOk writes the fields back. The fields, not the
 * widgets, hold the page's working state, so Defaults and OK still act on values when the contents
 * were never created, and checking follow-fork also turns non-stop on.
 */
package com.belretec.te.tcf.ui.wrl.prefs;

import com.belretec.te.tcf.ui.wrl.activator.UIPlugin;
import com.belretec.te.tcf.ui.wrl.nls.Messages;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * WRLinux launch preferences page implementation.
 */
public class WRLinuxLaunchPrefPage extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * Pending value of the non-stop flag; loaded in init, changed by the checkbox listener, the
     * follow-fork listener or performDefaults, and written by performOk.
     */
    protected boolean nonStopMode;
    /**
     * Created in createContents and null until then, which performDefaults checks for before
     * touching it.
     */
    protected Button nonStopModeChekbox;
    /**
     * Pending value of the follow-fork flag, handled the same way as nonStopMode except that only
     * its own checkbox and performDefaults change it.
     */
    protected boolean followForkMode;
    protected Button followForkModeChekbox;

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    @Override
    public void init(IWorkbench workbench) {
        // Read the current values from the preference store
        IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
        // Read before createContents so the checkboxes start from the stored values; a key with
        // neither a stored nor a default value reads as false.
        nonStopMode = store.getBoolean(WRLinuxLaunchPreferenceConstants.KEY_NonStopMode);
        followForkMode = store.getBoolean(WRLinuxLaunchPreferenceConstants.KEY_FollowForkMode);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createContents(Composite parent) {
        initializeDialogUnits(parent);

        // The main composite
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());

        // Create the "Use non-stop mode by default" checkbox
        nonStopModeChekbox = new Button(composite, SWT.CHECK);
        nonStopModeChekbox.setText(Messages.WRLinuxLaunchPrefPage_Non_stop_mode_checkbox);
        // Start from the value loaded in init rather than reading the store again.
        nonStopModeChekbox.setSelection(nonStopMode);
        nonStopModeChekbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (e.getSource() instanceof Button) {
                    nonStopMode = nonStopModeChekbox.getSelection();
                }
            }
        });
        nonStopModeChekbox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Create the "Follow Fork mode by default" checkbox
        followForkModeChekbox = new Button(composite, SWT.CHECK);
        followForkModeChekbox.setText(Messages.WRLinuxLaunchPrefPage_Follow_fork_mode_checkbox);
        followForkModeChekbox.setSelection(followForkMode);
        followForkModeChekbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (e.getSource() instanceof Button) {
                    followForkMode = followForkModeChekbox.getSelection();
                    // Checking follow-fork forces non-stop on in both the widget and the field;
                    // the field must be set by hand because setSelection does not fire a selection
                    // event. Unchecking follow-fork leaves non-stop as it is.
                    if (followForkModeChekbox.getSelection()) {
                        nonStopModeChekbox.setSelection(true);
                        nonStopMode = true;
                    }
                }
            }
        });
        followForkModeChekbox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        return composite;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
     */
    @Override
    protected void performDefaults() {
        // Read the default values from the preference store
        IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
        nonStopMode = store.getDefaultBoolean(WRLinuxLaunchPreferenceConstants.KEY_NonStopMode);
        // The checkboxes are still null if the page contents were never created. The field is
        // updated either way, so performOk still writes the default value.
        if (nonStopModeChekbox != null) {
            nonStopModeChekbox.setSelection(nonStopMode);
        }

        // Defaults are applied as stored, without the follow-fork-implies-non-stop step that the
        // checkbox listener performs.
        followForkMode = store.getDefaultBoolean(WRLinuxLaunchPreferenceConstants.KEY_FollowForkMode);
        if (followForkModeChekbox != null) {
            followForkModeChekbox.setSelection(followForkMode);
        }
        super.performDefaults();
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.IPreferencePage#performOk()
     */
    @Override
    public boolean performOk() {
        // Write the values to the preference store
        IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
        // Both values are written every time; returning true lets the dialog close.
        store.setValue(WRLinuxLaunchPreferenceConstants.KEY_NonStopMode, nonStopMode);
        store.setValue(WRLinuxLaunchPreferenceConstants.KEY_FollowForkMode, followForkMode);
        return true;
    }
}
