/*
 * Pairs a project with one of its build target elements, so a navigator node keeps both; each is
 * set once by the constructor and only read afterwards.
 */
package com.belretec.pb.ui.content.build;

import com.belretec.pb.core.api.project.IWRBuildTargetElement;

import org.eclipse.core.resources.IProject;

/**
 * A navigator node standing for a build target of a project.
 */
public class WRBuildTargetElementNode {
	private final IProject project;
	private final IWRBuildTargetElement element;

	public WRBuildTargetElementNode(IProject project, IWRBuildTargetElement element) {
		this.project = project;
		this.element = element;
	}

	public IProject getProject() {
		return project;
	}

	public IWRBuildTargetElement getWRBuildTargetElement() {
		return element;
	}
}
