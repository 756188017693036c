/*
 * Drives the NAT edit dialog and the table control in a plain shell, with no user involved.
 * collect walks the widget tree for input controls, and edit opens the dialog without blocking,
 * types the values and presses OK only when the dialog has enabled it. The test seeds the control
 * from an encoded string, adds an entry, checks that clashing input is refused, edits an entry and
 * removes two at once. After each step it compares the encoding and the table cells.
 */
package com.belretec.te.tcf.ui.controls.nat;

import static org.junit.Assert.assertEquals;

import com.belretec.te.tcf.core.nat.NetworkPortTranslationEntry;
import com.belretec.te.tcf.core.utils.NATUtils;
import com.belretec.te.tests.OsgiRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * NAT entries added and edited through the edit dialog, removed through the control, shown by the
 * label provider and encoded.
 */
@RunWith(OsgiRunner.class)
public class NetworkPortTranslationTest {

	/**
	 * Walks depth-first in child order, so the first Combo and the first two Texts in the list are
	 * the fields that edit fills; this depends on the order in which the dialog creates its
	 * widgets.
	 */
	static void collect(Composite parent, List<Control> controls) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Combo || child instanceof Text || child instanceof Button) controls.add(child);
			if (child instanceof Composite) collect((Composite)child, controls);
		}
	}

	/** Fills name, remote and local port of the dialog as a user types them and presses OK if enabled. */
	static int edit(Shell shell, NetworkPortTranslationEntry entry, NetworkPortTranslationEntry[] used, String name, String remote, String local) {
		// The used entries are handed over as a new ArrayList, so anything the dialog does to that
		// list does not reach the caller's array.
		NetworkPortTranslationEditDialog dialog = new NetworkPortTranslationEditDialog(shell, entry, new ArrayList<NetworkPortTranslationEntry>(Arrays.asList(used)));
		// Without this, open() would run the event loop until the dialog closed, and the fields
		// could not be filled.
		dialog.setBlockOnOpen(false);
		dialog.open();
		List<Control> controls = new ArrayList<Control>();
		collect(dialog.getShell(), controls);
		List<Text> texts = new ArrayList<Text>();
		Button ok = null;
		for (Control control : controls) {
			if (control instanceof Text) texts.add((Text)control);
			// The OK button is found by its label; if no button carries that label, ok stays null.
			if (control instanceof Button && IDialogConstants.OK_LABEL.equals(((Button)control).getText())) ok = (Button)control;
		}
		((Combo)controls.get(0)).setText(name);
		texts.get(0).setText(remote);
		texts.get(1).setText(local);
		// A disabled OK means the dialog's validation refused the typed values; closing the dialog
		// and returning CANCEL matches a user who cannot confirm.
		if (!ok.isEnabled()) {
			dialog.close();
			return Window.CANCEL;
		}
		// A Selection event acts as a click, so getReturnCode then holds whatever the dialog's OK
		// handling set.
		ok.notifyListeners(SWT.Selection, new Event());
		return dialog.getReturnCode();
	}

	@Test
	public void entriesAddedEditedRemovedAndEncoded() {
		Shell shell = new Shell(Display.getDefault());
		shell.setLayout(new GridLayout());
		NetworkPortTranslationControl control = new NetworkPortTranslationControl(true);
		control.setupPanel(shell);
		// Entries are separated by ';' and hold protocol, remote port, local port and name, as the
		// expected encoding below shows; ssh starts with an empty local port.
		control.setEntries(NATUtils.decodeNAT("tcp:22::ssh;udp:69:6969:tftp"));

		NetworkPortTranslationEntry http = new NetworkPortTranslationEntry();
		// The fresh entry is filled by the dialog first and only then added to the control and
		// shown by refresh.
		assertEquals(Window.OK, edit(shell, http, control.getEntries(), "http", "80", "8080"));
		control.add(http);
		control.refresh(true);
		// A used remote port or name is refused
		assertEquals(Window.CANCEL, edit(shell, new NetworkPortTranslationEntry(), control.getEntries(), "web", "22", ""));
		assertEquals(Window.CANCEL, edit(shell, new NetworkPortTranslationEntry(), control.getEntries(), "ssh", "23", ""));

		// Editing ssh under its own name and port must be accepted, so the dialog has to leave out
		// the entry being edited when it checks for used names and ports.
		NetworkPortTranslationEntry ssh = control.getEntries()[0];
		assertEquals(Window.OK, edit(shell, ssh, control.getEntries(), "ssh", "22", "2222"));
		control.refresh(true);
		// Worked result: ssh now carries local port 2222, http was added as 80 to 8080, and tftp
		// is unchanged.
		assertEquals("tcp:22:2222:ssh;tcp:80:8080:http;udp:69:6969:tftp", NATUtils.encodeNAT(control.getEntries()));
		// Columns 1 to 3 show the protocol in upper case, then the remote and local port; column 0
		// shows the name, as the last check uses it.
		assertEquals("TCP 22 2222", control.table.getItem(0).getText(1) + " " + control.table.getItem(0).getText(2) + " " + control.table.getItem(0).getText(3));

		// The two selected entries are given in a different order from the table rows; one remove
		// call takes both.
		control.tableViewer.setSelection(new StructuredSelection(new Object[] { http, ssh }));
		control.onButtonRemove();
		assertEquals("udp:69:6969:tftp", NATUtils.encodeNAT(control.getEntries()));
		assertEquals(1, control.table.getItemCount());
		assertEquals("tftp", control.table.getItem(0).getText(0));

		// Disposing the shell also disposes the dialogs' shells, which are its children.
		shell.dispose();
	}
}
