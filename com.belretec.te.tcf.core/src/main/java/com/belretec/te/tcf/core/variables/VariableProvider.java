/*
 * Supplies WIND_HOME and WORKBENCH_HOME from the "wrs" dynamic variable, caching them in a map
 * that is filled on first request and emptied whenever the windHome instance preference changes,
 * so the next request reads them again.
 */
package com.belretec.te.tcf.core.variables;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.tcf.te.runtime.persistence.interfaces.IVariableProvider;

/**
 * Default variable provider.
 */
public class VariableProvider implements IVariableProvider {
	/**
	 * Shared between getVariables and the preference listener; an empty map means the values must
	 * be read again.
	 */
	final Map<String, String> variables = new HashMap<String, String>();

	/**
	 * Constructor.
	 */
	public VariableProvider() {
		IScopeContext instanceScope = InstanceScope.INSTANCE;
		IEclipsePreferences prefs = instanceScope.getNode("com.belretec.runtime"); //$NON-NLS-1$
		prefs.addPreferenceChangeListener(new IEclipsePreferences.IPreferenceChangeListener() {
			@Override
			public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
				if ("windHome".equals(event.getKey())) { //$NON-NLS-1$
					variables.clear();
				}
			}
		});
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.runtime.persistence.interfaces.IVariableProvider#getVariables()
	 */
	@Override
	public Map<String, String> getVariables() {
		// Retrieve the variables
		if (variables.isEmpty()) {
			// Any exception leaves only the entries put so far; if none were put, the next call
			// retries.
			try {
			    IDynamicVariable var = VariablesPlugin.getDefault().getStringVariableManager().getDynamicVariable("wrs");  //$NON-NLS-1$
			    String value = var != null ? var.getValue("WIND_HOME") : null; //$NON-NLS-1$
			    // Path rewrites backslashes to forward slashes, so "C:\WindRiver" is stored as
			    // "C:/WindRiver".
			    if (value != null) variables.put("WIND_HOME", new Path(value).toString()); //$NON-NLS-1$
			    value = var != null ? var.getValue("WORKBENCH_HOME") : null; //$NON-NLS-1$
			    if (value != null) variables.put("WORKBENCH_HOME", new Path(value).toString()); //$NON-NLS-1$
			}
			catch (Exception e) { /* ignored on purpose */ }
		}
		// Returns the live cache map itself, so a later clear empties it for callers too.
		return variables;
	}

}
