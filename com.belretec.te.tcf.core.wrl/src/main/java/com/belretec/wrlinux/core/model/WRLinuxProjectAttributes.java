package com.belretec.wrlinux.core.model;

import com.belretec.pb.core.api.project.WRProjectPropertyManager;

import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The attributes of a WR Linux platform project (read from its <code>.wrproject</code>, see
 * {@link WRProjectPropertyManager}).
 */
public class WRLinuxProjectAttributes {
	private final IProject project;

	public WRLinuxProjectAttributes(IProject project) {
		this.project = project;
	}

	/**
	 * Returns the platform root folder: property rootDir (absolute or relative to the project),
	 * else the project folder; <code>null</code> when the project is no platform project.
	 */
	public IPath getRootDir() {
		Properties props = WRProjectPropertyManager.getInstance().getProperties(project);
		if (!"PlatformProject".equals(props.getProperty("projectType"))) return null; //$NON-NLS-1$ //$NON-NLS-2$
		IPath root = new Path(props.getProperty("rootDir", "").trim()); //$NON-NLS-1$ //$NON-NLS-2$
		return root.isAbsolute() ? root : project.getLocation().append(root);
	}
}
