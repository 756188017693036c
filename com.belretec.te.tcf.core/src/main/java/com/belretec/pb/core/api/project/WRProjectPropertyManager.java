package com.belretec.pb.core.api.project;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Reads the properties of Wind River projects from the file <code>.wrproject</code> at the top
 * of the project folder (Java properties):
 * <pre>
 * projectType=PlatformProject      (or IntegrationProject, ...)
 * buildSpec=qemux86-64             (the active build spec)
 * rootDir=/path/to/platform        (WR Linux platform root; absolute or relative to the project)
 * target.&lt;name&gt;=bin/app          (output file of build target &lt;name&gt;, relative to the project)
 * </pre>
 * Projects without that file are no Wind River projects.
 */
public class WRProjectPropertyManager {
	private static final WRProjectPropertyManager INSTANCE = new WRProjectPropertyManager();

	public static WRProjectPropertyManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the properties of the project (empty when it has no readable <code>.wrproject</code>).
	 */
	public Properties getProperties(IProject project) {
		Properties props = new Properties();
		IPath location = project.getLocation();
		if (location != null) {
			try (Reader reader = new FileReader(location.append(".wrproject").toFile())) { //$NON-NLS-1$
				props.load(reader);
			} catch (IOException e) {
				// no Wind River project
			}
		}
		return props;
	}

	/** The project type or <code>null</code>. */
	public String getProjectType(IProject project) {
		return getProperties(project).getProperty("projectType"); //$NON-NLS-1$
	}
}
