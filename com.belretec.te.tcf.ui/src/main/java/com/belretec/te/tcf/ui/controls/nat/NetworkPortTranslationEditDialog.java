/*
 * Edits one port translation entry (name, TCP or UDP protocol, remote port and local port) and
 * checks it against a list of entries already in use. Every edit in any of the four controls calls
 * isValid, which checks the name format and uses findEntry to look for clashes. It then sets the
 * dialog message and enables or disables OK. restoreWidgetValues copies the entry into the
 * controls once the button bar exists, and saveWidgetValues writes the control texts back into the
 * entry returned by getEntry.
 */
package com.belretec.te.tcf.ui.controls.nat;

import com.belretec.te.tcf.core.nat.NetworkPortTranslationEntry;
import com.belretec.te.tcf.ui.help.IContextHelpIds;
import com.belretec.te.tcf.ui.nls.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.tcf.te.ui.controls.BaseEditBrowseTextControl;
import org.eclipse.tcf.te.ui.controls.validator.PortNumberValidator;
import org.eclipse.tcf.te.ui.controls.validator.PortNumberVerifyListener;
import org.eclipse.tcf.te.ui.controls.validator.RegexVerifyListener;
import org.eclipse.tcf.te.ui.controls.validator.Validator;
import org.eclipse.tcf.te.ui.jface.dialogs.CustomTitleAreaDialog;
import org.eclipse.tcf.te.ui.swt.SWTControlUtil;

@SuppressWarnings("restriction")
public class NetworkPortTranslationEditDialog extends CustomTitleAreaDialog {

	/**
	 * The entry being edited; findEntry skips used entries equal to it, so an entry does not clash
	 * with its own stored values.
	 */
	private NetworkPortTranslationEntry entry;
	/**
	 * Entries already defined; the constructor replaces a null list with an empty one, so
	 * findEntry can iterate without a null check.
	 */
	private List<NetworkPortTranslationEntry> usedEntry;

	private Combo protocol;
	private BaseEditBrowseTextControl remote;
	private BaseEditBrowseTextControl local;
	private Combo name;
	/**
	 * Error icon on the name combo, shown by isValid only while the name fails the format check or
	 * is already taken, hidden otherwise.
	 */
	private ControlDecoration nameControlDecoration;

	/**
	 * Suggestions for the editable name combo; createDialogAreaContent sorts this shared static
	 * array in place, which puts the empty string first as a blank choice.
	 */
	private static String PORT_NAMES[] = { "", //$NON-NLS-1$
			"ftp",	//$NON-NLS-1$
			"ssh",	//$NON-NLS-1$
			"telnet",	//$NON-NLS-1$
			"smtp",	//$NON-NLS-1$
			"tftp",	//$NON-NLS-1$
			"gopher",	//$NON-NLS-1$
			"http",	//$NON-NLS-1$
			"pop3",	//$NON-NLS-1$
			"sftp",	//$NON-NLS-1$
			"imap",	//$NON-NLS-1$
			"snmp",	//$NON-NLS-1$
			"ldap",	//$NON-NLS-1$
			"https",	//$NON-NLS-1$
			"kgdb",	//$NON-NLS-1$
			 "wrproxy", //$NON-NLS-1$
			 "debug_agent", //$NON-NLS-1$
			 "stopmode_agent", //$NON-NLS-1$
	};


	/**
	 * Single text field without browse button or history, restricted by a port number validator
	 * and verify listener; each modification reruns the dialog's isValid so clashes are rechecked
	 * on every keystroke.
	 */
	protected class RemotePortControl extends BaseEditBrowseTextControl {

		public RemotePortControl() {
			super(null);
			setIsGroup(false);
			setEditFieldLabel(Messages.NetworkPortTranslationEditDialog_RemotePortControl_label);
			setHideBrowseButton(true);
			setHasHistory(false);
		}

		@Override
		protected Validator doCreateEditFieldValidator() {
			return new PortNumberValidator(13);
		}

		@Override
		protected void configureEditFieldValidator(Validator aValidator) {
			if (aValidator instanceof PortNumberValidator) {
				// Replaces the validator's message for the missing-value key with a remote-port
				// text, which isValid then shows through remote.getMessage.
				aValidator.setMessageText("RegexValidator_Information_MissingValue", //$NON-NLS-1$
						Messages.NetworkPortTranslationEditDialog_RemotePortControl_info_missingValue);
			}
		}

		@Override
		protected VerifyListener doGetEditFieldControlVerifyListener() {
			return new PortNumberVerifyListener(3);
		}

		/**
		 * Created once per control and returned on every request, so the same listener instance is
		 * handed out each time.
		 */
		protected ModifyListener fModifyListener = new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				NetworkPortTranslationEditDialog.this.isValid();
			}
		};
		
		@Override
		protected ModifyListener doGetEditFieldControlModifyListener() {
			return fModifyListener;
		}
	}

	/**
	 * Same as the remote control except for its label, missing-value text and validator argument.
	 */
	protected class LocalPortControl extends BaseEditBrowseTextControl {

		public LocalPortControl() {
			super(null);
			setIsGroup(false);
			setEditFieldLabel(Messages.NetworkPortTranslationEditDialog_LocalPortControl_label);
			setHideBrowseButton(true);
			setHasHistory(false);
		}

		@Override
		protected Validator doCreateEditFieldValidator() {
			return new PortNumberValidator(12);
		}

		@Override
		protected void configureEditFieldValidator(Validator aValidator) {
			if (aValidator instanceof PortNumberValidator) {
				aValidator.setMessageText("RegexValidator_Information_MissingValue", //$NON-NLS-1$
						Messages.NetworkPortTranslationEditDialog_LocalPortControl_info_missingValue);
			}
		}

		@Override
		protected VerifyListener doGetEditFieldControlVerifyListener() {
			return new PortNumberVerifyListener(3);
		}
		
		protected ModifyListener fModifyListener = new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				NetworkPortTranslationEditDialog.this.isValid();
			}
		};
		
		@Override
		protected ModifyListener doGetEditFieldControlModifyListener() {
			return fModifyListener;
		}

	}

	/**
	 * Constructor.
	 * @param parentShell The shell. Must not be <code>null</code>.
	 */
	public NetworkPortTranslationEditDialog(Shell parentShell, NetworkPortTranslationEntry nat, List<NetworkPortTranslationEntry> used) {
		super(parentShell, IContextHelpIds.DIALOG_NAT_ADD_EDIT);
		setEntry(nat);
		// A null list is treated as no used entries, so every name and port passes the clash
		// checks.
		if (used == null) used = new ArrayList<NetworkPortTranslationEntry>();
		usedEntry = used;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.NetworkPortTranslationEditDialog_dialogTitle);
	}

	public void setEntry(NetworkPortTranslationEntry nat) {
		this.entry = nat;
	}

	public NetworkPortTranslationEntry getEntry() {
		return entry != null ? entry : new NetworkPortTranslationEntry();
	}
	
	@Override
	protected void createDialogAreaContent(Composite parent) {
		setTitle(Messages.NetworkPortTranslationEditDialog_title);
		setDefaultMessage(Messages.NetworkPortTranslationEditDialog_message, INFORMATION);

		Composite natGroup = new Composite(parent, SWT.NONE);
		final GridLayout natGroupLayout = new GridLayout(2, false);
		natGroup.setLayout(natGroupLayout);
		final GridData natGroupLayoutData = new GridData(GridData.FILL_BOTH);
		natGroup.setLayoutData(natGroupLayoutData);

		// Create name
		new Label(natGroup, SWT.NONE).setText(Messages.NetworkPortTranslationEditDialog_Name_label);

		// SWT.NONE leaves the combo editable, so names outside PORT_NAMES can be typed.
		name = new Combo(natGroup, SWT.NONE);
		Arrays.sort(PORT_NAMES);
		name.setItems(PORT_NAMES);
		name.setText(getEntry().name != null && !"".equals(getEntry().name.trim()) ? getEntry().name.trim() : ""); //$NON-NLS-1$ //$NON-NLS-2$

		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		// Indenting by the widest decoration leaves room for the decoration drawn at the left and
		// keeps this combo aligned with the protocol combo.
		layoutData.horizontalIndent = FieldDecorationRegistry.getDefault().getMaximumDecorationWidth();
		name.setLayoutData(layoutData);

		name.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				NetworkPortTranslationEditDialog.this.isValid();
			}
		});
		name.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				NetworkPortTranslationEditDialog.this.isValid();
			}
		});
		// Typing is limited to lower-case letters, digits and underscores; the stricter pattern in
		// isValid then decides whether the whole name is acceptable.
		name.addVerifyListener(new RegexVerifyListener(SWT.NONE, "[_a-z0-9]*")); //$NON-NLS-1$

		nameControlDecoration = new ControlDecoration(name, SWT.LEFT | SWT.TOP);
		nameControlDecoration.hide();

		// Create protocol combo box
		new Label(natGroup, SWT.NONE).setText(Messages.NetworkPortTranslationEditDialog_Protocol_label);

		// Read-only, so the protocol can only be one of the two items.
		protocol = new Combo(natGroup, SWT.READ_ONLY);
		protocol.setItems(new String [] { "TCP", "UDP" } ); //$NON-NLS-1$ //$NON-NLS-2$

		layoutData = new GridData();
		layoutData.horizontalIndent = FieldDecorationRegistry.getDefault().getMaximumDecorationWidth();
		protocol.setLayoutData(layoutData);

		protocol.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				NetworkPortTranslationEditDialog.this.isValid();
			}
		});

		// Create remote and local port number controls
		remote = doCreateRemotePortControl();
		// Remote is set up before local, so its row comes first in the two-column group.
		remote.setParentControlIsInnerPanel(true);
		remote.setupPanel(natGroup);

		local = doCreateLocalPortControl();
		local.setParentControlIsInnerPanel(true);
		local.setupPanel(natGroup);

		applyDialogFont(parent);
	}

	protected RemotePortControl doCreateRemotePortControl() {
		return new RemotePortControl();
	}

	protected LocalPortControl doCreateLocalPortControl() {
		return new LocalPortControl();
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		// restoreWidgetValues must run after the buttons exist, because isValid enables or
		// disables OK through getButton(OK), which is null before this point.
		Control buttonBar = super.createButtonBar(parent);

		/* restore widget values */
		restoreWidgetValues();

		return buttonBar;
	}

	/**
	 * Checks name, remote and local in that order. Only the first failure sets the dialog message,
	 * since later checks call setMessage only while valid is still true; decorations of later
	 * failing controls are still updated. Example: name "1ab" and a remote port already used under
	 * the same protocol leave the name error as the message while the remote field also shows its
	 * error.
	 */
	protected void isValid() {
		boolean valid = true;

		// Null or blank text becomes null, so an empty name skips the name checks entirely and
		// hides the decoration.
		String entryName = SWTControlUtil.getText(name) != null && !"".equals(SWTControlUtil.getText(name).trim()) ? SWTControlUtil.getText(name).trim() : null; //$NON-NLS-1$
		
		if (entryName != null) {
			// The name must start with a letter, and each underscore must sit between letters or
			// digits: "debug_agent" passes, while "ssh_", "a__b" and "1ab" fail, although all
			// three can be typed.
			if (!entryName.matches("([a-z]+(_?[a-z0-9]+)*)?")) { //$NON-NLS-1$
				setMessage(Messages.NetworkPortTranslationEditDialog_name_error_message, ERROR);

				nameControlDecoration.setDescriptionText(Messages.NetworkPortTranslationEditDialog_name_error_message);

				FieldDecoration fieldDeco = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
				nameControlDecoration.setImage(fieldDeco.getImage());
				nameControlDecoration.show();
				valid = false;
			}
			else if (findEntry(entryName, protocol.getText(), null, null)) {
				setMessage(Messages.NetworkPortTranslationEditDialog_usedName_error_message, ERROR);

				nameControlDecoration.setDescriptionText(Messages.NetworkPortTranslationEditDialog_usedName_error_message);

				FieldDecoration fieldDeco = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
				nameControlDecoration.setImage(fieldDeco.getImage());
				nameControlDecoration.show();
				valid = false;
			}
			else {
				nameControlDecoration.hide();
			}
		}
		else {
			nameControlDecoration.hide();
		}

		// Remote and local stay null until createDialogAreaContent creates them.
		if (remote != null) {
			if (!remote.isValid()) {
		        if (valid) {
		          setMessage(remote.getMessage(), remote.getMessageType());
		        }
				valid = false;
		    }
			else if (findEntry(null, protocol.getText(), remote.getEditFieldControlText(), null)) {
		        if (valid) {
		          setMessage(Messages.NetworkPortTranslationEditDialog_usedRemote_error_message, ERROR);
		        }

				remote.updateControlDecoration(Messages.NetworkPortTranslationEditDialog_usedRemote_error_message, ERROR);
				valid = false;
		    }
		}

		if (local != null) {
			if (!local.isValid()) {
		        if (valid) {
		          setMessage(local.getMessage(), local.getMessageType());
		        }
		        valid = false;
		    }
			else if (findEntry(null, protocol.getText(), null, local.getEditFieldControlText())) {
		        if (valid) {
		          setMessage(Messages.NetworkPortTranslationEditDialog_usedLocal_error_message, ERROR);
		        }

				local.updateControlDecoration(Messages.NetworkPortTranslationEditDialog_usedLocal_error_message, ERROR);
				valid = false;
			}
		}

		// The message is cleared only after every check passed, so an earlier error is never
		// overwritten by a success.
		if (valid) {
			setMessage(null, NONE);
		}

	    // The OK button is absent before the button bar is created and disposed after closing.
	    if (getButton(OK) != null && !getButton(OK).isDisposed()) {
	    	getButton(OK).setEnabled(valid);
	    }
	}

	/**
	 * Returns true when any used entry other than the edited one matches a given criterion. The
	 * name matches case-insensitively regardless of protocol. Remote and local need the same
	 * protocol, compared case-insensitively so combo "TCP" matches stored "tcp", and then an exact
	 * match of the trimmed text. Null or blank arguments are not compared, and callers pass one
	 * criterion per call.
	 */
	private boolean findEntry(String name, String protocol, String remote, String local)
	{
		for (NetworkPortTranslationEntry entry : usedEntry)
		{
			if (!entry.equals(getEntry()))
			{
				if (name != null)
				{
					if (name != null && name.trim().length() > 0 && name.trim().equalsIgnoreCase(entry.name)) return true;
				}

				boolean protocolEqual = protocol != null && protocol.equalsIgnoreCase(entry.protocol);
				if (protocolEqual)
				{
					if (remote != null && remote.trim().length() > 0 && remote.trim().equals(entry.remote)) return true;
					if (local != null && local.trim().length() > 0 && local.trim().equals(entry.local)) return true;
				}
			}
		}

		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.ui.jface.dialogs.BaseDialog#restoreWidgetValues()
	 */
	@Override
	public void restoreWidgetValues() {
		if (protocol != null) {
			// Protocols are stored in lower case by saveWidgetValues and shown in upper case to
			// match the combo items.
			protocol.setText(getEntry().protocol.toUpperCase());
		}

		if (remote != null) {
			remote.setEditFieldControlText(getEntry().remote);
		}

		if (local != null) {
			local.setEditFieldControlText(getEntry().local);
		}

		SWTControlUtil.setText(name, getEntry().name);

		// Validates the restored values so the message and the OK button reflect the loaded entry.
		isValid();
	}

	/**
	 * Copies the raw control texts back into the entry, lower-casing the protocol; name, remote
	 * and local are stored untrimmed.
	 */
	public void saveWidgetValues() {
		if (protocol != null) {
			getEntry().protocol = protocol.getText().toLowerCase();
		}

		if (remote != null) {
			getEntry().remote = remote.getEditFieldControlText();
		}

		if (local != null) {
			getEntry().local = local.getEditFieldControlText();
		}

		getEntry().name = SWTControlUtil.getText(name);
	}
}
