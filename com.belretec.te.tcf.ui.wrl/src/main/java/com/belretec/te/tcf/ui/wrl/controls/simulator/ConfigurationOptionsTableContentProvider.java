package com.belretec.te.tcf.ui.wrl.controls.simulator;

import com.belretec.te.tcf.core.wrl.simulator.ConfigurationElement;
import com.belretec.te.tcf.core.wrl.simulator.ConfigurationOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/** 
 * Content provider for the configuration options 
 */
public class ConfigurationOptionsTableContentProvider implements IStructuredContentProvider {	
	
	// Static constant to define the array of hidden configuration options.
	private final static String[] HIDDEN_CONFIGURATION_OPTION_NAMES = new String[] { /* currently no hidden options */ };
	
	// Use static no elements array for viewer performance reasons. 
	private static final Object[] NO_ELEMENTS = new Object[0];

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	@Override
	public void dispose() {
		// Nothing to dispose
	}	

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Ignore the input change.		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		// Supply the visible configuration options of a configuration element input
		if (inputElement instanceof ConfigurationElement) {
			ConfigurationElement element = (ConfigurationElement)inputElement;
			// An element with zero options also ends in NO_ELEMENTS.
			ConfigurationOption[] options = element.getOptions();						
			// Convert it into a list of configuration option objects
			if (options.length > 0) {
				// The options are copied into an ArrayList because the list from Arrays.asList
				// cannot remove items.
				List<ConfigurationOption> optionsList = new ArrayList<ConfigurationOption>(Arrays.asList(options));
				// Remove all items that shall be hidden.
				for (String hiddenOptionName : HIDDEN_CONFIGURATION_OPTION_NAMES) {
					// Hidden options are found by name. A name with no matching option is skipped.
					ConfigurationOption hiddenOption = element.getOptionByName(hiddenOptionName);
					if (hiddenOption != null) {
						optionsList.remove(hiddenOption);
					}
				}
				// Return back the configuration option array.
				if (optionsList.size() > 0) {
					// If every option is hidden, this is skipped and NO_ELEMENTS is returned.
					return  optionsList.toArray(new ConfigurationOption[optionsList.size()]);
				}
			}
		}
		// Return no elements
		return NO_ELEMENTS;
	}	
}
