/* Stand-in for CDT's binary file element, written from the callers in this project. */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IResource;

public interface IBinary extends ICElement {
	IResource getResource();
}
