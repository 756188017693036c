package com.belretec.pb.core.api.build;

import com.belretec.pb.core.api.project.WRProjectPropertyManager;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Gives the output files of the build targets of projects (properties
 * <code>target.&lt;name&gt;</code> of <code>.wrproject</code>).
 */
public class WRPIXIBuildContextManager {
	private static final WRPIXIBuildContextManager INSTANCE = new WRPIXIBuildContextManager();

	public static WRPIXIBuildContextManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the output paths of all build targets by target name (name order); absolute
	 * (file system) paths, or paths relative to the project.
	 */
	public Map<String, IPath> getAllTargetsOutputPath(IProject project, boolean absolute) {
		Map<String, IPath> result = new TreeMap<String, IPath>();
		Properties props = WRProjectPropertyManager.getInstance().getProperties(project);
		for (String key : props.stringPropertyNames()) {
			if (!key.startsWith("target.")) continue; //$NON-NLS-1$
			IPath path = new Path(props.getProperty(key).trim());
			result.put(key.substring(7), absolute && !path.isAbsolute() ? project.getLocation().append(path) : path);
		}
		return result;
	}

	/** The output path of the named build target or <code>null</code>. */
	public IPath getTargetOutputPath(IProject project, String target, boolean absolute) {
		return getAllTargetsOutputPath(project, absolute).get(target);
	}
}
