package com.belretec.pb.core.api.build;

import com.belretec.pb.core.api.project.WRProjectPropertyManager;

import org.eclipse.core.resources.IProject;

/**
 * Gives the builds of projects (property <code>buildSpec</code> of <code>.wrproject</code>).
 */
public class WRBuildManager {
	private static final WRBuildManager INSTANCE = new WRBuildManager();

	public static WRBuildManager getInstance() {
		return INSTANCE;
	}

	/** The build of the project or <code>null</code> when it has no build spec. */
	public IWRBuild getBuild(IProject project) {
		final String spec = WRProjectPropertyManager.getInstance().getProperties(project).getProperty("buildSpec"); //$NON-NLS-1$
		return spec == null ? null : new IWRBuild() {
			@Override
			public String getActiveBuildSpec() {
				return spec;
			}
		};
	}
}
