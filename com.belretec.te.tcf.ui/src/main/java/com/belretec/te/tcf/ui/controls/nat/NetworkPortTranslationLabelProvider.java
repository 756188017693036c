/*
 * Supplies table cell texts for port translation entries: column 0 gives the name, 1 the
 * upper-cased protocol, 2 the remote port and 3 the local port. No images are returned, and other
 * columns or elements give null.
 */
package com.belretec.te.tcf.ui.controls.nat;

import com.belretec.te.tcf.core.nat.NetworkPortTranslationEntry;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class NetworkPortTranslationLabelProvider extends LabelProvider implements ITableLabelProvider {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	@Override
	public String getColumnText(Object element, int columnIndex) {

		if (element instanceof NetworkPortTranslationEntry) {

			NetworkPortTranslationEntry entry = (NetworkPortTranslationEntry) element;

			switch (columnIndex) {

			case 0:
				return entry.name;

			case 1:
				String protocol = entry.protocol;
				return protocol != null ? protocol.toUpperCase() : protocol;

			case 2:
				return entry.remote;

			case 3:
				String localPort = entry.local;
				// A null or blank local port is shown as "<auto>", matching the dialog, which
				// accepts an empty local port.
				if (localPort == null || localPort.trim().length() == 0) localPort = "<auto>"; //$NON-NLS-1$
				return localPort;
			}

		}
		return null;
	}
}
