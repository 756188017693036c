/* Stand-in for Target Explorer's menu service interface, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.services.interfaces;

public interface IMenuService extends IService {
	boolean isVisible(Object context, String contributionID);
}
