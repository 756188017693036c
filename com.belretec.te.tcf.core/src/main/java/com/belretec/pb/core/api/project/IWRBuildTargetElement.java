package com.belretec.pb.core.api.project;

/**
 * A build target of a project.
 */
public interface IWRBuildTargetElement {
	/** The build target name. */
	public String getElementName();
}
