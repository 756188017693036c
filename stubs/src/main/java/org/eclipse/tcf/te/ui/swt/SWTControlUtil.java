/* Stand-in for Target Explorer's SWT control utility, written from the callers in this project. */
package org.eclipse.tcf.te.ui.swt;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Null and dispose safe accessors for SWT controls.
 */
public final class SWTControlUtil {

	private static boolean ok(Control control) {
		return control != null && !control.isDisposed();
	}

	public static void setEnabled(Control control, boolean enabled) {
		if (ok(control)) control.setEnabled(enabled);
	}

	/**
	 * Tells if the control itself is enabled, whatever its window: a modal operation (e.g. a save)
	 * disables the window while it runs.
	 */
	public static boolean isEnabled(Control control) {
		return ok(control) && control.getEnabled();
	}

	/**
	 * Returns the text of a text, combo, label or button, or <code>null</code>.
	 */
	public static String getText(Control control) {
		if (!ok(control)) return null;
		if (control instanceof Text) return ((Text)control).getText();
		if (control instanceof Combo) return ((Combo)control).getText();
		if (control instanceof Label) return ((Label)control).getText();
		if (control instanceof Button) return ((Button)control).getText();
		return null;
	}

	/**
	 * Sets the text of a text, combo, label or button. <code>null</code> sets an empty text.
	 */
	public static void setText(Control control, String text) {
		if (!ok(control)) return;
		if (text == null) text = ""; //$NON-NLS-1$
		if (control instanceof Text) ((Text)control).setText(text);
		else if (control instanceof Combo) ((Combo)control).setText(text);
		else if (control instanceof Label) ((Label)control).setText(text);
		else if (control instanceof Button) ((Button)control).setText(text);
	}

	public static boolean getSelection(Button button) {
		return ok(button) && button.getSelection();
	}

	public static void setSelection(Button button, boolean selected) {
		if (ok(button)) button.setSelection(selected);
	}

	public static int getSelectionCount(Table table) {
		return ok(table) ? table.getSelectionCount() : 0;
	}

	public static int indexOf(Combo combo, String item) {
		return ok(combo) && item != null ? combo.indexOf(item) : -1;
	}

	public static void select(Combo combo, int index) {
		if (ok(combo) && index >= 0) combo.select(index);
	}

	/**
	 * Returns the items of a combo or list, or an empty array.
	 */
	public static String[] getItems(Control control) {
		if (ok(control) && control instanceof Combo) return ((Combo)control).getItems();
		if (ok(control) && control instanceof List) return ((List)control).getItems();
		return new String[0];
	}

	private static FontMetrics getFontMetrics(Control control) {
		GC gc = new GC(control);
		gc.setFont(control.getFont());
		FontMetrics fontMetrics = gc.getFontMetrics();
		gc.dispose();
		return fontMetrics;
	}

	public static int convertWidthInCharsToPixels(Control control, int chars) {
		return ok(control) ? Dialog.convertWidthInCharsToPixels(getFontMetrics(control), chars) : 0;
	}

	public static int convertHeightInCharsToPixels(Control control, int chars) {
		return ok(control) ? Dialog.convertHeightInCharsToPixels(getFontMetrics(control), chars) : 0;
	}
}
