package com.belretec.core.installregistry;

/**
 * Gives the install registry.
 * <p>
 * The install is the folder named by the system property WIND_HOME, else by the environment
 * variable WIND_HOME. Its layout:
 * <pre>
 * &lt;WIND_HOME&gt;/                          the workbench package
 *   bin/shd_agent, ...                  programs, found by name by WindUtils.locateFile
 *   platforms/&lt;folder&gt;/platform.properties   one per platform (the folder is its WIND_BASE):
 *       label=Wind River Linux 10
 *       version=10.19
 *       subType=wrlinux
 *       state=1          (1 = usable, the default)
 *       default=true     (optional: the default platform of its sub type)
 * </pre>
 */
public class WRInstallRegistryFactory {
	private static final IWRInstallRegistry INSTANCE = new WRInstallRegistry();

	public static IWRInstallRegistry getInstance() {
		return INSTANCE;
	}
}
