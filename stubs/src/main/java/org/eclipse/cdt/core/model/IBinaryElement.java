/* Stand-in for CDT's element inside a binary, written from the callers in this project. */
package org.eclipse.cdt.core.model;

public interface IBinaryElement extends ICElement {
	IBinary getBinary();
}
