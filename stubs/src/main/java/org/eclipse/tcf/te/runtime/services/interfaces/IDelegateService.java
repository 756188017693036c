/* Stand-in for Target Explorer's delegate service interface, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.services.interfaces;

public interface IDelegateService extends IService {
	<V> V getDelegate(Object context, Class<? extends V> delegateType);
}
