/* Stand-in for Target Explorer's clipped cell tooltip, written from the callers in this project. */
package org.eclipse.tcf.te.ui.jface.tooltips;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

/**
 * Shows the full text of a viewer cell as tooltip when the cell is too narrow for it.
 */
public class ClippedCellToolTip {

	public static void enableFor(final ColumnViewer viewer) {
		final Control control = viewer.getControl();
		control.addListener(SWT.MouseMove, event -> {
			String tip = null;
			ViewerCell cell = viewer.getCell(new Point(event.x, event.y));
			if (cell != null && cell.getText() != null && cell.getText().length() > 0) {
				Rectangle bounds = cell.getTextBounds() != null ? cell.getTextBounds() : cell.getBounds();
				GC gc = new GC(control);
				gc.setFont(cell.getFont() != null ? cell.getFont() : control.getFont());
				int width = gc.textExtent(cell.getText()).x;
				gc.dispose();
				if (width > bounds.width) tip = cell.getText();
			}
			if (tip == null ? control.getToolTipText() != null : !tip.equals(control.getToolTipText())) {
				control.setToolTipText(tip);
			}
		});
	}
}
