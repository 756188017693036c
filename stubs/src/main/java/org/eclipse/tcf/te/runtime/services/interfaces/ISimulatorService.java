/* Stand-in for Target Explorer's simulator service interface, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.services.interfaces;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;

public interface ISimulatorService extends IService {
	enum State { Started, Stopped }

	String getName();
	void start(Object context, String config, ICallback callback, IProgressMonitor monitor);
	void useRunning(Object context, String config, ICallback callback, IProgressMonitor monitor);
	void stop(Object context, String config, ICallback callback, IProgressMonitor monitor);
	void cleanup(Object context, String config);
	void isRunning(Object context, String config, ICallback callback, IProgressMonitor monitor);
	State getState(Object context, String config);
	String getDefaultConfig();
	IPropertiesContainer getSimulatorAddress(Object context, String config, IPropertiesContainer currentAddress);
	boolean isValidConfig(Object context, String config, boolean checkContextAttributes);
}
