/* Stand-in for CDT's C project element, written from the callers in this project. */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;

public interface ICProject {
	IProject getProject();
}
