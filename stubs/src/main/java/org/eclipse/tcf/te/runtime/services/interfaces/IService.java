/* Stand-in for Target Explorer's service interface, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.services.interfaces;

public interface IService {
	/** The id of the service's registration. */
	String getId();
}
