/* Stand-in for Target Explorer's UI service interface, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.services.interfaces;

public interface IUIService extends IService {
	<V> V getDelegate(Object context, Class<? extends V> delegateType);
}
