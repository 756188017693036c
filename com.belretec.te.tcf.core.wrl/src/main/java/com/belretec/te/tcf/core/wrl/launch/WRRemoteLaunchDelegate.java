package com.belretec.te.tcf.core.wrl.launch;

import com.belretec.core.installregistry.WRInstallRegistryFactory;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.tcf.te.tcf.launch.cdt.interfaces.IRemoteLaunchDelegate;

public class WRRemoteLaunchDelegate implements IRemoteLaunchDelegate {
	/**
	 * Begins with a separator so it can be appended directly to the install home without adding
	 * one.
	 */
	private static final String WRLINUX_TEMPLATE_RELATIVE_PATH = File.separator
	+ "workbench-4" + File.separator
	+ "resources" + File.separator
	+ "wrlinux-scripts" + File.separator
	+ "prerun_template.sh";

	private static final String WRLINUX_TEMPLATE_PATH_KEY = "WindRiverLinuxRemoteLaunchScript"; //$NON-NLS-1$

	public IPath getPrerunTemplatePath() {
		// If the property is set explicitly, use it directly
		if (System.getProperty(WRLINUX_TEMPLATE_PATH_KEY) != null){
			return new Path(System.getProperty(WRLINUX_TEMPLATE_PATH_KEY));
		}
		// The concatenation turns a null install home into the text "null" instead of throwing, so
		// the result is then a relative path.
		return new Path(WRInstallRegistryFactory.getInstance().getWindHome()
		+ WRLINUX_TEMPLATE_RELATIVE_PATH);
	}

}
