/* Stand-in for CDT's C model element, written from the callers in this project. */
package org.eclipse.cdt.core.model;

public interface ICElement {
	ICProject getCProject();
}
