/*
 * Drives a simulator through the Perl script scripts/config-target.pl under a platform project
 * root. Each public operation reads "instanceNr" and "PlatformPrjRoot" from the properties and
 * calls execute with a script command (start, stop, config or status). It drains stdout and stderr
 * on a reader thread, waits for the script to exit, then interprets the exit code and the
 * collected output. Subclasses supply only the simulator type, which execute passes as
 * TARGET_VIRT_TYPE unless the script's "list" output marks it as the default. Configuration
 * travels as XML: it is read through -xmlout into ConfigurationElement and written back through
 * -xmlin on the script's stdin.
 */
package com.belretec.te.tcf.core.wrl.simulator;

import com.belretec.core.installregistry.IWREnvProcessFactory;
import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.te.tcf.core.wrl.nls.Messages;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.processes.ProcessOutputReaderThread;

public abstract class AbstractSimulatorLauncher {

	/**
	 * Subclass-supplied type, compared case-insensitively with the script's "list" output; null or
	 * blank means TARGET_VIRT_TYPE is never set.
	 */
	public abstract String getSimulatorType();

	/**
	 * Starts "perl <root>/scripts/config-target.pl <command> <params...>" with the root as working
	 * directory, through the install registry's process factory. Returns null when rootDir is not
	 * a readable directory, and throws when the directory exists but the script does not.
	 */
	private Process execute(String command, String[] params, String rootDir, IWRInstallRegistry.IWRPackage platform) throws Exception {
		assert command != null && params != null && rootDir != null;

		IPath script = null;
		IPath rootPath = new Path(rootDir).makeAbsolute();

		if (rootPath.toFile().canRead() && rootPath.toFile().isDirectory()) {
			IPath candidate = rootPath.append("scripts/config-target.pl");
			if (candidate.toFile().canRead() && candidate.toFile().isFile()) {
				script = candidate;
			} else {
				throw new Exception(NLS.bind(Messages.AbstractSimulatorServices_Error_executionScriptNotFound,
						candidate.toOSString()));
			}
		}

		if (script != null) {
			// Use default current workbench if the given platform is null
			if (platform == null) {
				platform = WRInstallRegistryFactory.getInstance().getCurrentWorkbench();
			}

			String[] envp = null;

			// Excluding "list" matters because getSupportedSimulatorTypes calls execute with
			// "list"; without the check the two methods would recurse without end.
			if (getSimulatorType() != null && !"".equals(getSimulatorType().trim())
			    && !("list".equalsIgnoreCase(command))) {

				// The simulator type is passed to the script only if it is not the default one
				boolean setVirtType = false;

				String[] supportedTypes = getSupportedSimulatorTypes(rootDir, platform);
				if (supportedTypes != null && supportedTypes.length != 0) {
					for (String supportedType : supportedTypes) {
						// An entry carrying the "does not support" text is the error message that
						// getSupportedSimulatorTypes passes back; if it mentions this type, the
						// search stops with setVirtType false and no variable is set.
						if (supportedType.toLowerCase().contains("this bsp does not support")
						        && supportedType.toLowerCase().contains(getSimulatorType())) {
							break;
						}

						// The default type is marked with a leading '*'
						boolean isDefault = false;
						if (supportedType.startsWith("*")) {
							supportedType = supportedType.substring(1).trim();
							isDefault = true;
						}

						// Example: with list output "*qemu" and "simics", type "simics" gives
						// setVirtType true, and type "qemu" matches the starred entry after
						// stripping, giving false. A type that is absent from the list leaves it
						// false.
						if (supportedType.equalsIgnoreCase(getSimulatorType())) {
							setVirtType = !isDefault;
							break;
						}
					}
				}

				else {

					// Without a usable list, qemu is taken as the default, so only a different
					// type is passed explicitly.
					setVirtType = !"qemu".equalsIgnoreCase(getSimulatorType());
				}

				if (setVirtType) {

					// Otherwise envp stays null when handed to the factory.
					envp = new String[] { "TARGET_VIRT_TYPE=" + getSimulatorType().trim() };
				}
			}

			// Example: command "stop" with params {"-in","2"} yields {"perl", script, "stop",
			// "-in", "2"}.
			String[] args = new String[] { "perl", script.toString(), command };
			if (params.length > 0) {
				String[] allArgs = new String[args.length + params.length];
				System.arraycopy(args, 0, allArgs, 0, args.length);
				System.arraycopy(params, 0, allArgs, args.length, params.length);
				args = allArgs;
			}
			IWREnvProcessFactory factory = WRInstallRegistryFactory.getInstance().getWREnv().getProcessFactory();
			return factory.exec(platform, args, envp, rootPath.toFile());
		}
		return null;
	}

	/**
	 * Runs "start -x -in <nr>" and blocks until the script exits, so the returned Process has
	 * already terminated. Returns null when a property is missing or execute finds no root
	 * directory. Every failure, including the nonzero-exit IOException, is rewrapped as a
	 * failed-to-launch IOException that names the instance and cites the cause.
	 */
	public Process launch(Object context, IWRInstallRegistry.IWRPlatform platform, IPropertiesContainer properties, IProgressMonitor monitor)
	        throws Throwable {
		String name = properties.getStringProperty("name");
		String instanceNumber = properties.getStringProperty("instanceNr");
		String rootDir = properties.getStringProperty("PlatformPrjRoot");

		if (instanceNumber != null && rootDir != null) {
			try {

				Process process = execute("start", new String[] { "-x", "-in", instanceNumber }, rootDir, platform);
				if (process != null) {
					// Reading both streams while waitFor blocks keeps the child from stalling on a
					// full pipe. The interrupt and waitForFinish after exit let the thread finish
					// before getOutput is read.
					ProcessOutputReaderThread reader = new ProcessOutputReaderThread("AbstractSimulatorLauncher: ", //$NON-NLS-1$
					        new InputStream[] { process.getInputStream(), process.getErrorStream() });
					reader.start();
					int rc = process.waitFor();
					reader.interrupt();
					reader.waitForFinish();
					String output = reader.getOutput();
					if (rc != 0) {
						String message;
						// Script output that starts with "error:" in any case becomes the message
						// verbatim; otherwise the exit-code message is followed by the raw output.
						if (output.toLowerCase().startsWith("error:")) {
							message = output;
						} else {
							message = NLS.bind(Messages.AbstractSimulatorServices_Error_abnormalTermination, Integer.valueOf(rc));
							message = message + "\n\n" + output;
						}
						throw new IOException(message);
					}
				}
				return process;
			} catch (Exception e) {
				String message = NLS.bind(Messages.AbstractSimulatorServices_Error_failedToLaunch, name);
				if (e.getLocalizedMessage() != null) {
					message = message + "\n\n"
					        + NLS.bind(Messages.AbstractSimulatorServices_Error_possiblyCausedBy, "\n" + e.getLocalizedMessage());
				}
				throw new IOException(message, e);
			}
		}
		return null;

	}

	/**
	 * Runs "stop -in <nr>" and returns true only when the script ran and exited with 0. Returns
	 * false when a property is missing or no root directory exists; other failures become a
	 * failed-to-stop IOException.
	 */
	public boolean killSimulator(Object context, IWRInstallRegistry.IWRPlatform platform, IPropertiesContainer properties,
	        IProgressMonitor monitor) throws Throwable {

		String name = properties.getStringProperty("name");
		String instanceNumber = properties.getStringProperty("instanceNr");
		String rootDir = properties.getStringProperty("PlatformPrjRoot");

		if (instanceNumber != null && rootDir != null) {
			try {
				Process process = execute("stop", new String[] { "-in", instanceNumber }, rootDir, platform);
				if (process == null) {
					return false;
				}

				ProcessOutputReaderThread reader = new ProcessOutputReaderThread("AbstractSimulatorLauncher: ", //$NON-NLS-1$
				        new InputStream[] { process.getInputStream(), process.getErrorStream() });
				reader.start();
				int rc = process.waitFor();
				reader.interrupt();
				reader.waitForFinish();
				String output = reader.getOutput();
				if (rc != 0) {
					String message;
					if (output.toLowerCase().startsWith("error:")) {
						message = output;
					} else {
						message = NLS.bind(Messages.AbstractSimulatorServices_Error_abnormalTermination, Integer.valueOf(rc));
						message = message + "\n\n" + output;
					}
					throw new IOException(message);
				}
				return true;
			} catch (Exception e) {
				String message = NLS.bind(Messages.AbstractSimulatorServices_Error_failedToStop, name);
				if (e.getLocalizedMessage() != null) {
					message = message + " " + NLS.bind(Messages.AbstractSimulatorServices_Error_possiblyCausedBy, e.getLocalizedMessage());
				}
				throw new IOException(message, e);
			}
		}
		return false;

	}

	/**
	 * Runs "config -in <nr> -xmlout" under the current workbench, not the platform argument. It
	 * parses the combined stdout and stderr as a configuration file and returns the first element.
	 * An exit of 0 with blank output, or with no parsed elements, raises the no-output
	 * IOException.
	 */
	public ConfigurationElement getConfiguration(Object context,
	        IWRInstallRegistry.IWRPlatform platform, IPropertiesContainer properties, IProgressMonitor monitor)
	        throws Throwable {

		String name = properties.getStringProperty("name");
		String instanceNumber = properties.getStringProperty("instanceNr");
		String rootDir = properties.getStringProperty("PlatformPrjRoot");

		if (instanceNumber != null && rootDir != null) {
			try {

				Process process = execute("config", new String[] { "-in", instanceNumber.trim(), "-xmlout" }, rootDir, //$NON-NLS-1$, $NON-NLS-2$
				        WRInstallRegistryFactory.getInstance().getCurrentWorkbench());
				if (process != null) {
					ProcessOutputReaderThread reader = new ProcessOutputReaderThread("AbstractSimulatorLauncher: ", //$NON-NLS-1$
					        new InputStream[] { process.getInputStream(), process.getErrorStream() });
					reader.start();
					int rc = process.waitFor();
					reader.interrupt();
					reader.waitForFinish();
					String output = reader.getOutput();
					if (rc == 0) {
						if (output != null && !"".equals(output.trim())) {
							ConfigurationElement[] elements = ConfigurationFileReader
							        .getInstance()
							        .parseConfigurationFile(new ByteArrayInputStream(output.getBytes()));
							if (elements.length > 0) {
								return elements[0];
							}
						}

						throw new IOException(Messages.AbstractSimulatorServices_Error_noOutput);
					}
					String message;
					if (output.toLowerCase().startsWith("error:")) {
						message = output;
					} else {
						message = NLS.bind(Messages.AbstractSimulatorServices_Error_abnormalTermination, Integer.valueOf(rc));
						if (!"".equals(output.trim())) {
							message = message
							        + " "
							        + NLS.bind(Messages.AbstractSimulatorServices_Error_possiblyCausedBy, output);
						}
					}
					throw new IOException(message);
				}
				return null;
			} catch (Exception e) {
				// IOExceptions raised above pass through unchanged; only other exceptions are
				// wrapped with the failed-to-get-configuration message.
				if (!(e instanceof IOException)) {
					String message = NLS.bind(Messages.AbstractSimulatorServices_Error_failedToGetConfiguration, name);
					if (e.getLocalizedMessage() != null) {
						message = message
						        + " "
						        + NLS.bind(Messages.AbstractSimulatorServices_Error_possiblyCausedBy, e.getLocalizedMessage());
					}
					e = new IOException(message, e);
				}
				throw ((IOException) e);
			}
		}
		return null;

	}

	/**
	 * Serializes config into memory, tagged with the simulator type, and pipes it to "config -in
	 * <nr> -xmlin". Success means exit code 0 and no output at all. Nothing happens when a
	 * property is missing.
	 */
	public void setConfiguration(Object context, IWRInstallRegistry.IWRPlatform platform,
	        ConfigurationElement config, IPropertiesContainer properties,
	        IProgressMonitor monitor)
	        throws Throwable {

		final String name = properties.getStringProperty("name");
		final String instanceNumber = properties.getStringProperty("instanceNr");
		final String rootDir = properties.getStringProperty("PlatformPrjRoot");

		if (instanceNumber != null && rootDir != null) {

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			ConfigurationFileWriter.getInstance().writeConfigurationFile(new ConfigurationElement[] { config }, stream,
			        getSimulatorType());

			BufferedWriter writer = null;
			BufferedReader configReader = null;

			try {
				Process process = execute("config", new String[] { "-in", instanceNumber.trim(), "-xmlin" }, //$NON-NLS-1$, $NON-NLS-2$
				        rootDir, WRInstallRegistryFactory.getInstance().getCurrentWorkbench());
				if (process != null) {
					ProcessOutputReaderThread processReader = new ProcessOutputReaderThread("AbstractSimulatorLauncher: ", //$NON-NLS-1$
					        new InputStream[] { process.getInputStream(), process.getErrorStream() });
					processReader.start();
					// Feed the configuration to the script's standard input
					writer = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
					configReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(stream.toByteArray())));
					String line = configReader.readLine();
					while (line != null) {
						// Each line is re-terminated with "\n", whatever line ending it had
						// originally.
						writer.write(line + "\n");
						line = configReader.readLine();
					}
					// Closing stdin signals end of input, so the script can finish before waitFor.
					// Nulling the writer keeps the finally block from closing it again.
					writer.close();
					writer = null;
					int rc = process.waitFor();
					processReader.interrupt();
					processReader.waitForFinish();
					String output = processReader.getOutput();
					if (rc == 0) {
						// On success the script must stay silent, so any text is reported as
						// unexpected output.
						if (output != null && !"".equals(output.trim())) {
							throw new IOException(NLS.bind(Messages.AbstractSimulatorServices_Error_unexpectedOutput, output));
						}
					} else {
						String message;
						if (output.toLowerCase().startsWith("error:")) {
							message = output;
						} else {
							message = NLS.bind(Messages.AbstractSimulatorServices_Error_abnormalTermination, Integer.valueOf(rc));
							message = message
							        + " "
							        + NLS.bind(Messages.AbstractSimulatorServices_Error_possiblyCausedBy, output);
						}
						throw new IOException(message);
					}
				}
			} catch (Exception e) {
				if (!(e instanceof IOException)) {
					String message = NLS.bind(Messages.AbstractSimulatorServices_Error_failedToSetConfiguration, name);
					if (e.getLocalizedMessage() != null) {
						message = message
						        + " "
						        + NLS.bind(Messages.AbstractSimulatorServices_Error_possiblyCausedBy, e.getLocalizedMessage());
					}
					e = new IOException(message, e);
				}
				throw ((IOException) e);
			} finally {
				// Errors from closing are swallowed so they cannot replace the exception already
				// being thrown.
				try {
					if (configReader != null) {
						configReader.close();
					}
					if (writer != null) {
						writer.close();
					}
				} catch (IOException e) {
				}
				configReader = null;
				writer = null;
			}
		}

	}

	/**
	 * Runs "status -in <nr>" and treats only a positive exit code as running. Zero, a negative
	 * code, a missing property, no root directory, or any exception gives false. The output is
	 * collected but never examined.
	 */
	public boolean isRunning(Object context, IWRInstallRegistry.IWRPlatform platform, IPropertiesContainer properties,
	        IProgressMonitor monitor) throws Throwable {
		String instanceNumber = properties.getStringProperty("instanceNr");
		String rootDir = properties.getStringProperty("PlatformPrjRoot");

		if (instanceNumber != null && rootDir != null) {
			try {

				Process process = execute("status", new String[] { "-in", instanceNumber }, rootDir, platform);
				if (process == null) {
					return false;
				}
				ProcessOutputReaderThread reader = new ProcessOutputReaderThread("AbstractSimulatorLauncher: ", //$NON-NLS-1$
				        new InputStream[] { process.getInputStream(), process.getErrorStream() });
				reader.start();
				int rc = process.waitFor();
				reader.interrupt();
				reader.waitForFinish();
				if (rc <= 0) {
					return false;
				}
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Runs "list" and returns the trimmed, non-blank lines, keeping any leading '*' for execute to
	 * interpret. For example, "*qemu\n\nsimics\n" becomes {"*qemu","simics"}. Failures return
	 * null, except an error whose message contains "this bsp does not support", which comes back
	 * as a one-element array.
	 */
	private String[] getSupportedSimulatorTypes(String rootDir, IWRInstallRegistry.IWRPackage platform) {
		if (rootDir == null) {
			return null;
		}
		try {
			Process process = execute("list", new String[] {}, rootDir, platform);
			if (process == null) {
				return null;
			}

			ProcessOutputReaderThread reader = new ProcessOutputReaderThread("AbstractSimulatorLauncher: ", //$NON-NLS-1$
			        new InputStream[] { process.getInputStream(), process.getErrorStream() });
			reader.start();
			int rc = process.waitFor();
			reader.interrupt();
			reader.waitForFinish();
			String output = reader.getOutput();
			if (rc != 0) {
				String message;
				if (output.toLowerCase().startsWith("error:")) {
					message = output;
				} else {
					message = NLS.bind(Messages.AbstractSimulatorServices_Error_abnormalTermination, Integer.valueOf(rc));
					message = message + " "
					        + NLS.bind(Messages.AbstractSimulatorServices_Error_possiblyCausedBy, output);
				}
				throw new IOException(message);
			}
			if (output != null && !"".equals(output.trim())) {

				List<String> types = new ArrayList<String>();
				BufferedReader outputReader = null;
				try {
					outputReader = new BufferedReader(new StringReader(output));
					for (String line = outputReader.readLine(); line != null; line = outputReader.readLine()) {

						// Scripts not knowing the "list" command support qemu only
						if ("ERROR Argument Invalid: list".equals(line.trim())) {
							types.add("qemu");
							// Lines after the invalid-argument reply are ignored, so the result is
							// exactly {"qemu"}.
							break;
						}

						if (!"".equals(line.trim())) {
							types.add(line.trim());
						}
					}
				} finally {
					if (outputReader != null) {
						outputReader.close();
					}
				}
				return types.toArray(new String[types.size()]);
			}
			// Exit 0 with blank output throws here, and the catch below turns it into null.
			throw new IOException(Messages.AbstractSimulatorServices_Error_noOutput);
		} catch (Exception e) {
			if (e.getLocalizedMessage() != null && e.getLocalizedMessage().toLowerCase().contains("this bsp does not support")) {
				return new String[] { e.getLocalizedMessage() };
			}

			return null;
		}
	}

	/**
	 * Runs "start -in <nr> -o" and returns the script's trimmed output as the boot command. Unlike
	 * launch, any failure yields null instead of an exception.
	 */
	public String getBootCommand(Object context, IWRInstallRegistry.IWRPlatform platform, IPropertiesContainer properties,
	        IProgressMonitor monitor) throws Throwable {
		String instanceNumber = properties.getStringProperty("instanceNr");
		String rootDir = properties.getStringProperty("PlatformPrjRoot");

		if (instanceNumber != null && rootDir != null) {
			try {
				Process process = execute("start", new String[] { "-in", instanceNumber, "-o" }, rootDir, platform);
				if (process == null) {
					return null;
				}

				ProcessOutputReaderThread reader = new ProcessOutputReaderThread("AbstractSimulatorServices: ", //$NON-NLS-1$
				        new InputStream[] { process.getInputStream(), process.getErrorStream() });
				reader.start();
				int rc = process.waitFor();
				reader.interrupt();
				reader.waitForFinish();
				String output = reader.getOutput();
				if (rc != 0) {
					String message;
					if (output.toLowerCase().startsWith("error:")) {
						message = output;
					} else {
						message = NLS.bind(Messages.AbstractSimulatorServices_Error_abnormalTermination, Integer.valueOf(rc));
						message = message + " "
						        + NLS.bind(Messages.AbstractSimulatorServices_Error_possiblyCausedBy, output);
					}
					throw new IOException(message);
				}
				if (output != null && !"".equals(output.trim())) {
					return output.trim();
				}
				throw new IOException(Messages.AbstractSimulatorServices_Error_noOutput);
			} catch (Exception e) {
				return null;
			}
		}
		return null;

	}
}
