package com.belretec.pb.core.api.build;

/**
 * The build of a project.
 */
public interface IWRBuild {
	public String getActiveBuildSpec();
}
