package com.belretec.te.tcf.core.agents;

import com.belretec.core.installregistry.WRInstallRegistryFactory;
import com.belretec.te.tcf.core.activator.CoreBundleActivator;
import com.belretec.te.tcf.core.nls.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.interfaces.IDisposable;
import org.eclipse.tcf.te.runtime.processes.ProcessLauncher;
import org.eclipse.tcf.te.runtime.processes.ProcessOutputReaderThread;
import org.eclipse.tcf.te.runtime.utils.Host;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

/**
 * Agent launch helper implementation.
 */
public abstract class AbstractAgentLauncher extends ProcessLauncher implements IDisposable {
	// The peer node associated with this agent launch helper
	final IPeerNode peerNode;
	// The path to the agent to be launched
	private final IPath path;
	// The process instance if launched
	private Process process;
	// The process output reader if no process output log is enabled
	private ProcessOutputReaderThread outputReader;

	// Flag to enable/disable process output logging
	private boolean logEnabled = false;

	// The log level to use for launching the agent or <code>null</code>
	private String logLevel = null;


	/**
	 * Constructor.
	 *
	 * @param peerNode The peer node. Must not be <code>null</code>.
	 * @param path The path to the agent to launch. Must not be <code>null</code>.
	 */
	public AbstractAgentLauncher(IPeerNode peerNode, IPath path) {
		// The command, arguments and environment are assembled in launch(), so nothing is passed
		// to the base class here.
		super(null, null, 0);

		Assert.isNotNull(peerNode);
		this.peerNode = peerNode;
		Assert.isNotNull(path);
		this.path = path;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.runtime.interfaces.IDisposable#dispose()
	 */
	@Override
	public void dispose() {
		// The process is destroyed before its reader is interrupted. Fields are nulled, so calling
		// dispose() again does nothing.
		if (process != null) {
			process.destroy();
			process = null;
		}
		if (outputReader != null) {
			outputReader.interrupt();
			outputReader = null;
		}
	}

	/**
	 * Get the process instance if launched.
	 *
	 * @return The process instance if launched or <code>null</code>.
	 */
	public Process getProcess() {
		return process;
	}

	/**
	 * Get the currently active process output reader if
	 * no process output logging is enable.
	 *
	 * @return The process output reader thread or <code>null</code>.
	 */
	public ProcessOutputReaderThread getOutputReader() {
		return outputReader;
	}

	/**
	 * Enable/disable the process output log.
	 *
	 * @param enable <code>True</code> to enable, <code>false</code> otherwise.
	 */
	public final void setLogEnabled(boolean enable) {
		logEnabled = enable;
	}

	/**
	 * Set the log level to use for launching the agent.
	 *
	 * @param logLevel The log level or <code>null</code>.
	 */
	public final void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.tcf.te.runtime.processes.ProcessLauncher#launch()
	 */
	@Override
	public void launch() throws Throwable {
		// throws if not in dispatch thread
		Assert.isTrue(Protocol.isDispatchThread(), "Illegal Thread Access"); //$NON-NLS-1$

		// The agent runs from its own directory. On non-Windows it is started relative to it:
		// /opt/x/agent gives working directory /opt/x and command ./agent. Windows uses the full
		// OS path.
		IPath workingDirectory = path.removeLastSegments(1);
		String executable = Host.isWindowsHost() ? path.toOSString() : "./" + path.lastSegment(); //$NON-NLS-1$

		// base command
		List<String> command = new ArrayList<String>();
		// add the full path to the executable
		command.add(executable);
		// enable automatic termination of inactive agent instances
		if (isAutoTerminatingOnInactivity()) {
			// Added only while the subclass keeps the default of true for
			// isAutoTerminatingOnInactivity().
			addToCommand(command, "-I180"); //$NON-NLS-1$
		}
		addToCommand(command, "-S"); //$NON-NLS-1$
		// enable process output logging
		if (logLevel != null) {
			// The level is trimmed, so " 3 " becomes "-l3". "-L-" is added only together with a
			// level.
			addToCommand(command, "-l"+logLevel.trim()); //$NON-NLS-1$
			addToCommand(command, "-L-"); //$NON-NLS-1$
		}

		// Add arguments from a concrete implementations
		addCustomArguments(command, peerNode);

		// Trace
		if (CoreBundleActivator.getTraceHandler().isSlotEnabled(0, "trace/localAgentLaunch")) { //$NON-NLS-1$
			CoreBundleActivator.getTraceHandler().trace(NLS.bind(Messages.AbstractAgentLauncher_launch_command, command), 0, "trace/localAgentLaunch", IStatus.INFO, this); //$NON-NLS-1$
		}

		// retrieve the environment for the package of the current workbench
		String[] environment = WRInstallRegistryFactory.getInstance().getWREnv()
				.getPackageEnvironment(WRInstallRegistryFactory.getInstance().getCurrentWorkbench(), null);

		// The environment comes from the current workbench package. If it is null, the child
		// inherits this process's environment.
		process = Runtime.getRuntime().exec(command.toArray(new String[command.size()]),
				environment,
				workingDirectory.toFile());
		// Start a reader thread if no process output logging is enabled
		if (!logEnabled) {
			// A single thread drains both stdout and stderr. With logging enabled nothing reads
			// them here, and they stay reachable through getProcess().
			outputReader = new ProcessOutputReaderThread(path.lastSegment(), new InputStream[] { process.getInputStream(), process.getErrorStream() });
			outputReader.start();
		}
	}

	/**
	 * Allows to add agent implementation specific arguments.
	 *
	 * @param command The command to be filled with additional arguments. Must not be <code>null</code>.
	 * @param peerNode The peer node. Must not be <code>null</code>.
	 */
	protected abstract void addCustomArguments(List<String> command, IPeerNode peerNode);

	/**
	 * Helper to add entries to the agent launch command line.
	 *
	 * @param command The command to be filled with additional arguments. Must not be <code>null</code>.
	 * @param argument The argument to add to the command. Must not be <code>null</code>.
	 */
	protected void addToCommand(List<String> command, String argument) {
		Assert.isNotNull(command);
		Assert.isNotNull(argument);
		command.add(argument);
	}

	/**
	 * Returns a free port number on localhost,
	 * or -1 if unable to find a free port.
	 *
	 * @return A port number at the local host.
	 */
	protected int getFreePort() {
		int port = -1;

		try {
			// Port 0 lets the OS pick a port. The socket is closed before returning, so the port
			// is only known to be free at the moment of the check. Returns -1 if the socket cannot
			// be opened.
			ServerSocket server = new ServerSocket(0);
			port = server.getLocalPort();
			server.close();
		}
		catch (IOException e) {
		}

		return port;
	}

	/**
	 * Returns if the agent is enabled for automatic terminating
	 * on inactive.
	 * <p>
	 * Overwrite in subclasses to change the returned default value.
	 *
	 * @return <code>True</code> if automatic termination on inactive is enabled.
	 */
	protected boolean isAutoTerminatingOnInactivity() {
		return true;
	}

}
