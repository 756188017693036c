/* Stand-in for Target Explorer's disposable interface, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.interfaces;

public interface IDisposable {
	void dispose();
}
