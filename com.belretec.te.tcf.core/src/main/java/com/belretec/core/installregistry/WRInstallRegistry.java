/*
 * Finds the install folder from the WIND_HOME system property, or else the environment variable,
 * and reads platform packages from the platform.properties file in each folder below platforms.
 * Platforms can be filtered by sub type, version and state, and a default can be chosen among
 * them. One object serves as the registry, the environment and the process factory. Environments
 * are built from this process's environment, the package variables and caller entries, and are
 * handed to Runtime.exec. Nothing is cached, so every call lists the folders again.
 */
package com.belretec.core.installregistry;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The install registry read from the WIND_HOME folder (layout: {@link WRInstallRegistryFactory}).
 * Read anew on each call, so a changed setting or folder is seen at once.
 */
class WRInstallRegistry implements IWRInstallRegistry, IWRInstallRegistry.IWREnv, IWREnvProcessFactory {

	/** A package: the workbench (no properties) or a platform. */
	static class Package implements IWRPlatform {
		final File dir;
		/**
		 * The workbench package has empty properties, so its sub type is null, and getVars uses
		 * that to tell it apart from a platform.
		 */
		final Properties props;

		Package(File dir, Properties props) {
			this.dir = dir;
			this.props = props;
		}

		@Override
		public String getLabel() {
			return props.getProperty("label", dir.getName()); //$NON-NLS-1$
		}

		@Override
		public String getVersion() {
			return props.getProperty("version", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public String getSubType() {
			return props.getProperty("subType"); //$NON-NLS-1$
		}

		@Override
		public int getState() {
			// A missing state counts as 1 and the value is trimmed; a non-numeric value throws
			// NumberFormatException.
			return Integer.parseInt(props.getProperty("state", "1").trim()); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public boolean equals(Object o) {
			// Identity is the folder alone, so two reads of the same platform compare equal.
			return o instanceof Package && ((Package)o).dir.equals(dir);
		}

		@Override
		public int hashCode() {
			return dir.hashCode();
		}
	}

	@Override
	public String getWindHome() {
		// The system property wins over the environment variable.
		String home = System.getProperty("WIND_HOME"); //$NON-NLS-1$
		return home != null ? home : System.getenv("WIND_HOME"); //$NON-NLS-1$
	}

	@Override
	public IWRPackage getCurrentWorkbench() {
		String home = getWindHome();
		return home != null && new File(home).isDirectory() ? new Package(new File(home), new Properties()) : null;
	}

	/** All platforms of the install, in folder name order. */
	private List<Package> readPlatforms() {
		List<Package> result = new ArrayList<Package>();
		String home = getWindHome();
		// listFiles returns null when WIND_HOME is unset or has no platforms folder, and the
		// result is then an empty list.
		File[] dirs = home != null ? new File(home, "platforms").listFiles() : null; //$NON-NLS-1$
		if (dirs == null) return result;
		// File order sorts by path name, which sets both the platform order and which platform is
		// first for getDefaultPlatform.
		Arrays.sort(dirs);
		for (File dir : dirs) {
			File file = new File(dir, "platform.properties"); //$NON-NLS-1$
			// Entries without a platform.properties file are skipped, and so are plain files in
			// platforms; an unreadable file is skipped by the catch below.
			if (!file.isFile()) continue;
			Properties props = new Properties();
			try (Reader reader = new FileReader(file)) {
				props.load(reader);
			} catch (IOException e) {
				continue;
			}
			result.add(new Package(dir, props));
		}
		return result;
	}

	@Override
	public IWRPlatform[] getPlatforms(String subType) {
		return getPlatforms(subType, null, false);
	}

	@Override
	public IWRPlatform[] getPlatforms(String subType, String version, boolean usableOnly) {
		List<IWRPlatform> result = new ArrayList<IWRPlatform>();
		for (Package p : readPlatforms()) {
			// subType must not be null. Versions are compared after trimming, so " 10 " matches
			// "10", and a null version accepts every version.
			if (subType.equals(p.getSubType()) && (version == null || version.trim().equals(p.getVersion().trim()))
					&& (!usableOnly || p.getState() == 1)) {
				result.add(p);
			}
		}
		return result.toArray(new IWRPlatform[result.size()]);
	}

	@Override
	public IWRPlatform getDefaultPlatform(String subType) {
		IWRPlatform[] platforms = getPlatforms(subType);
		for (IWRPlatform p : platforms) {
			// parseBoolean accepts only "true" in any letter case; the cast holds because
			// getPlatforms returns Package objects.
			if (Boolean.parseBoolean(((Package)p).props.getProperty("default"))) return p; //$NON-NLS-1$
		}
		return platforms.length > 0 ? platforms[0] : null;
	}

	@Override
	public IWREnv getWREnv() {
		return this;
	}

	@Override
	public Map<String, String> getVars(IWRPackage pkg) {
		Map<String, String> vars = new HashMap<String, String>();
		if (getWindHome() != null) vars.put("WIND_HOME", getWindHome()); //$NON-NLS-1$
		// Only platforms have a sub type, so only they get WIND_BASE, set to their absolute
		// folder.
		if (pkg instanceof Package && ((Package)pkg).getSubType() != null) {
			vars.put("WIND_BASE", ((Package)pkg).dir.getAbsolutePath()); //$NON-NLS-1$
		}
		return vars;
	}

	@Override
	public String[] getPackageEnvironment(IWRPackage pkg, String[] envp) {
		// A null result makes Runtime.exec pass on this process's environment unchanged.
		if (pkg == null && envp == null) return null;
		Map<String, String> env = new HashMap<String, String>(System.getenv());
		// Later puts override earlier ones: the package variables replace inherited values, and
		// envp entries replace both.
		if (pkg != null) env.putAll(getVars(pkg));
		if (envp != null) {
			for (String entry : envp) {
				int i = entry.indexOf('=');
				// The entry is split at the first '=', so "A=b=c" gives A → "b=c"; an entry
				// without '=' makes substring throw StringIndexOutOfBoundsException.
				env.put(entry.substring(0, i), entry.substring(i + 1));
			}
		}
		List<String> result = new ArrayList<String>();
		for (Map.Entry<String, String> e : env.entrySet()) result.add(e.getKey() + "=" + e.getValue()); //$NON-NLS-1$
		return result.toArray(new String[result.size()]);
	}

	@Override
	public IWREnvProcessFactory getProcessFactory() {
		return this;
	}

	@Override
	public Process exec(IWRPackage pkg, String[] argv, String[] envp, File dir) throws IOException {
		// With a null dir, the child runs in this process's working directory.
		return Runtime.getRuntime().exec(argv, getPackageEnvironment(pkg, envp), dir);
	}
}
