package com.belretec.core.installregistry;

import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;

/**
 * Resolves the dynamic variable "wrs": ${wrs:WIND_HOME} is the install folder, ${wrs:WORKBENCH_HOME}
 * the folder of the current workbench package; other arguments resolve to <code>null</code>.
 */
public class WrsVariableResolver implements IDynamicVariableResolver {

	@Override
	public String resolveValue(IDynamicVariable variable, String argument) {
		IWRInstallRegistry registry = WRInstallRegistryFactory.getInstance();
		if ("WIND_HOME".equals(argument)) return registry.getWindHome(); //$NON-NLS-1$
		IWRInstallRegistry.IWRPackage workbench = registry.getCurrentWorkbench();
		return "WORKBENCH_HOME".equals(argument) && workbench != null ? ((WRInstallRegistry.Package)workbench).dir.getAbsolutePath() : null; //$NON-NLS-1$
	}
}
