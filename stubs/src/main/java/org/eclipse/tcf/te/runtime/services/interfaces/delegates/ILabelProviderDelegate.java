/* Stand-in for Target Explorer's label provider delegate marker, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.services.interfaces.delegates;

public interface ILabelProviderDelegate {
}
