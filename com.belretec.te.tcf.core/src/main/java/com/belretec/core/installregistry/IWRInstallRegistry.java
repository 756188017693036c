package com.belretec.core.installregistry;

import java.util.Map;

/**
 * The install registry: the workbench package and the platforms of the install found through
 * WIND_HOME (see {@link WRInstallRegistryFactory} for the folder layout).
 */
public interface IWRInstallRegistry {

	/**
	 * An installed package (the workbench or a platform).
	 */
	public interface IWRPackage {
	}

	/**
	 * An installed platform.
	 */
	public interface IWRPlatform extends IWRPackage {
		public String getLabel();
		public String getVersion();
		public String getSubType();
		/** 1 = usable. */
		public int getState();
	}

	/**
	 * The environment of the packages.
	 */
	public interface IWREnv {
		/**
		 * Returns the environment ("NAME=value") of this process with the variables of the package
		 * and the given entries added, or <code>null</code> when both are <code>null</code>.
		 */
		public String[] getPackageEnvironment(IWRPackage pkg, String[] envp);
		/** Returns WIND_HOME and, for platforms, WIND_BASE. */
		public Map<String, String> getVars(IWRPackage pkg);
		public IWREnvProcessFactory getProcessFactory();
	}

	/** The workbench package (the WIND_HOME folder) or <code>null</code> when WIND_HOME is not set. */
	public IWRPackage getCurrentWorkbench();

	/** The platforms of the given sub type (e.g. "wrlinux"). */
	public IWRPlatform[] getPlatforms(String subType);

	/** The platforms of the given sub type and version; with usableOnly only those of state 1. */
	public IWRPlatform[] getPlatforms(String subType, String version, boolean usableOnly);

	/** The platform of the given sub type marked default=true, else the first one, else <code>null</code>. */
	public IWRPlatform getDefaultPlatform(String subType);

	/** The install folder or <code>null</code>. */
	public String getWindHome();

	public IWREnv getWREnv();
}
