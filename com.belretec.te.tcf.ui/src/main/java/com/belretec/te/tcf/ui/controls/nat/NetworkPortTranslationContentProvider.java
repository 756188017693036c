package com.belretec.te.tcf.ui.controls.nat;

import com.belretec.te.tcf.core.nat.NetworkPortTranslationEntry;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider implementation for {@link NetworkPortTranslationEntry}
 * elements.
 */
public class NetworkPortTranslationContentProvider implements IStructuredContentProvider {
	// The empty element array.
	private static final Object[] NO_ELEMENTS = new Object[0];

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		// If the input element is a list of entries, sort it in place
		// and return the sorted entries as array.
		if (inputElement instanceof List<?>) {
			@SuppressWarnings("unchecked")
			List<NetworkPortTranslationEntry> entries = (List<NetworkPortTranslationEntry>)inputElement;
			// Sorts the caller's list in place, so the control's own entries list takes the sorted
			// order on every refresh. Elements must be mutually comparable or sorting throws.
			Collections.sort(entries);
			return entries.toArray();
		}

		// Any input that is not a list, null included, shows an empty table.
		return NO_ELEMENTS;
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	@Override
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
