/* Stand-in for Target Explorer's service utilities, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.services;

import org.eclipse.tcf.te.runtime.services.interfaces.IDelegateService;
import org.eclipse.tcf.te.runtime.services.interfaces.IService;
import org.eclipse.tcf.te.runtime.services.interfaces.IUIService;

public class ServiceUtils {

	/** Asks the UI services found for serviceContext, first non-null answer wins, for the delegate of delegateContext. */
	public static <V> V getUIServiceDelegate(Object serviceContext, Object delegateContext, Class<? extends V> clazz) {
		for (IService service : ServiceManager.getInstance().getServices(serviceContext, IUIService.class, false)) {
			V delegate = ((IUIService)service).<V>getDelegate(delegateContext, clazz);
			if (delegate != null) return delegate;
		}
		return null;
	}

	/** Asks the delegate services found for serviceContext, first non-null answer wins, for the delegate of delegateContext. */
	public static <V> V getDelegateServiceDelegate(Object serviceContext, Object delegateContext, Class<? extends V> clazz) {
		for (IService service : ServiceManager.getInstance().getServices(serviceContext, IDelegateService.class, false)) {
			V delegate = ((IDelegateService)service).<V>getDelegate(delegateContext, clazz);
			if (delegate != null) return delegate;
		}
		return null;
	}
}
