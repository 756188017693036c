package com.belretec.core.installregistry;

import java.io.File;
import java.io.IOException;

/**
 * Starts processes in the environment of a package.
 */
public interface IWREnvProcessFactory {

	/**
	 * Starts argv in dir with the package environment plus envp.
	 */
	public Process exec(IWRInstallRegistry.IWRPackage pkg, String[] argv, String[] envp, File dir) throws IOException;
}
