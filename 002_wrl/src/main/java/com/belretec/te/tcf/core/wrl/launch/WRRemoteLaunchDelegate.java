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
	private static final String WRLINUX_TEMPLATE_RELATIVE_PATH = new StringBuilder(File.separator)
	.append("workbench-4").append(File.separator)
	.append("resources").append(File.separator)
	.append("wrlinux-scripts").append(File.separator)
	.append("prerun_template.sh").toString();

	private static final String WRLINUX_TEMPLATE_PATH_KEY = "WindRiverLinuxRemoteLaunchScript"; //$NON-NLS-1$

	public IPath getPrerunTemplatePath() {
		// If the property is set explicitly, use it directly
		if (System.getProperty(WRLINUX_TEMPLATE_PATH_KEY) != null){
			return new Path(System.getProperty(WRLINUX_TEMPLATE_PATH_KEY));
		}
		// String.valueOf turns a null install home into the text "null" instead of throwing, so
		// the result is then a relative path.
		return new Path(new StringBuilder(String.valueOf(WRInstallRegistryFactory.getInstance().getWindHome()))
		.append(WRLINUX_TEMPLATE_RELATIVE_PATH).toString());
	}

}
