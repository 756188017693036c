package com.belretec.pb.ui.content;

import org.eclipse.core.resources.IProject;

/**
 * A navigator node standing for a Wind River project.
 */
public interface IWRProjectNode {
	public IProject getProject();
}
