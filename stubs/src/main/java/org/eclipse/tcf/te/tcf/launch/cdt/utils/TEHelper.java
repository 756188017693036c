/* Stand-in for Target Explorer's remote CDT helper, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.launch.cdt.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.tcf.te.tcf.launch.cdt.preferences.IPreferenceKeys;

public class TEHelper {

	/** Preference value from the node "org.eclipse.tcf.te.tcf.launch.cdt"; defaults: command "gdbserver", ports "2345", else "". */
	public static String getStringPreferenceValue(String key) {
		String def = IPreferenceKeys.PREF_GDBSERVER_COMMAND.equals(key) ? "gdbserver" //$NON-NLS-1$
				: IPreferenceKeys.PREF_GDBSERVER_PORT.equals(key) || IPreferenceKeys.PREF_GDBSERVER_PORT_ATTACH.equals(key) ? "2345" : ""; //$NON-NLS-1$ //$NON-NLS-2$
		return Platform.getPreferencesService().getString("org.eclipse.tcf.te.tcf.launch.cdt", key, def, null); //$NON-NLS-1$
	}

	/** A comma separated preference value as a modifiable list. */
	public static List<String> getListPreferenceValue(String key) {
		List<String> list = new ArrayList<String>();
		for (String s : getStringPreferenceValue(key).split(",")) { //$NON-NLS-1$
			if (!s.isBlank()) list.add(s.trim());
		}
		return list;
	}
}
