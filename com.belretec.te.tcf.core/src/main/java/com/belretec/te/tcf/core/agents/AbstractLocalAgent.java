package com.belretec.te.tcf.core.agents;

import com.belretec.te.tcf.core.activator.CoreBundleActivator;
import com.belretec.te.tcf.core.interfaces.agents.IAgent;
import com.belretec.te.tcf.core.nls.Messages;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.JSON;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.services.ILocator;
import org.eclipse.tcf.te.runtime.callback.Callback;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;
import org.eclipse.tcf.te.runtime.processes.ProcessWaiter;
import org.eclipse.tcf.te.runtime.utils.StatusHelper;
import org.eclipse.tcf.te.runtime.utils.net.IPAddressUtil;
import org.eclipse.tcf.te.tcf.core.peers.Peer;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IPeerModelRefreshService;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;
import org.eclipse.tm.terminal.view.core.TerminalServiceFactory;
import org.eclipse.tm.terminal.view.core.interfaces.ITerminalService;
import org.eclipse.tm.terminal.view.core.interfaces.ITerminalServiceOutputStreamMonitorListener;

/**
 * Abstract agent implementation for agent launched locally.
 */
public abstract class AbstractLocalAgent extends PlatformObject implements IAgent {
	// Reference to the TCF peer
	final IPeerNode peerNode;
	// The agent process
	Process process;
	// The peer representing the launched agent
	IPeer peer;
	// The waiter thread
	ProcessWaiter waiter = null;

	// The current state of the agent
	IAgent.State state;
	// Log enabled flag
	boolean logEnabled = false;
	// Log level
	private String logLevel = null;

	/**
	 * Constructor.
	 *
	 * @param peerNode The peer node.
	 */
	public AbstractLocalAgent(IPeerNode peerNode) {
		super();
		Assert.isNotNull(peerNode);
		this.peerNode = peerNode;
		// Boolean.valueOf is true only for "true", ignoring case. Any other value, or a missing
		// attribute, leaves logging off.
		String logEnabledProperty = peerNode.getPeer().getAttributes().get("agent.log.enable");
		logEnabled = logEnabledProperty != null ? Boolean.valueOf(logEnabledProperty).booleanValue() : false;
		logLevel = peerNode.getPeer().getAttributes().get("agent.log.level");
		state = IAgent.State.Stopped;
	}

	/**
	 * Returns the associated peer model node.
	 *
	 * @return The peer model node.
	 */
	protected final IPeerNode getPeerModel() {
    	// All agent state is owned by the dispatch thread. Accessors assert this instead of
    	// synchronizing.
    	Assert.isTrue(Protocol.isDispatchThread(), "Illegal Thread Access");
		return peerNode;
	}

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.core.interfaces.agents.IAgent#getState()
	 */
	@Override
	public final State getState() {
    	Assert.isTrue(Protocol.isDispatchThread(), "Illegal Thread Access");
		return state;
	}

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.core.interfaces.agents.IAgent#setState(com.belretec.te.tcf.core.interfaces.agents.IAgent.State)
	 */
	@Override
	public final void setState(State state) {
    	Assert.isTrue(Protocol.isDispatchThread(), "Illegal Thread Access");
		Assert.isNotNull(state);
		this.state = state;
		// Listeners are notified on every call, even when the state is unchanged.
		peerNode.fireChangeEvent("agentStateChanged", null, this); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.PlatformObject#getAdapter(java.lang.Class)
	 */
	@Override
	public Object getAdapter(final Class adapter) {
		// doGetAdapter must run on the dispatch thread. Other callers block until it has run
		// there.
		final AtomicReference<Object> object = new AtomicReference<Object>();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				object.set(doGetAdapter(adapter));
			}
		};
		if (Protocol.isDispatchThread()) {
			runnable.run();
		} else {
			Protocol.invokeAndWait(runnable);
		}
		// Fall back to the platform adapter lookup when the agent has no matching field, or the
		// field is null.
		return object.get() != null ? object.get() : super.getAdapter(adapter);
	}

	/**
	 * Called to return an adapter for the given adapter class.
	 *
	 * @param adapter The adapter class or <code>null</code>.
	 * @return The adapter or <code>null</code>.
	 */
    protected Object doGetAdapter(Class<?> adapter)
    {
    	Assert.isTrue(Protocol.isDispatchThread(), "Illegal Thread Access");
    	if (IPeerNode.class.isAssignableFrom(adapter)) return peerNode;
    	if (IPeer.class.isAssignableFrom(adapter)) return peer;
    	if (Process.class.isAssignableFrom(adapter)) return process;
    	return null;
    }

	/**
	 * Returns the absolute path to the agents executable binary depending
	 * on the agent properties of the peer model node.
	 *
	 * @return The absolute path or <code>null</code> if not found.
	 */
	protected abstract IPath getLocation();

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.core.interfaces.agents.IAgent#isAlive(org.eclipse.tcf.te.runtime.interfaces.callback.ICallback, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void isAlive(final ICallback done, IProgressMonitor monitor) {
    	Assert.isTrue(Protocol.isDispatchThread(), "Illegal Thread Access");
    	Assert.isNotNull(done);

    	if (CoreBundleActivator.getTraceHandler().isSlotEnabled(0,"trace/localAgentLaunch")) { //$NON-NLS-1$
    		CoreBundleActivator.getTraceHandler().trace(
    				NLS.bind(Messages.AbstractAgentLauncher_trace,
    						new Object[] { getClass().getSimpleName(), peerNode.getPeerId(), "isAlive called" }), 0, "trace/localAgentLaunch", IStatus.INFO, this); //$NON-NLS-1$ //$NON-NLS-2$
    	}

    	boolean peerModelVerificationNecessary = true;

    	// The result is preset to FALSE. Every not-alive path relies on this, because
    	// checkForManualLaunchedAgent reports "not running" without setting a result.
    	done.setResult(Boolean.FALSE);

    	// Early exit from process exited
    	boolean processExited = false;
    	if (process != null) {
    		try {
    			// exitValue throws IllegalThreadStateException while the process is still running.
    			// Reaching the next line therefore means it has exited.
    			process.exitValue();
    			processExited = true;
    		} catch (IllegalThreadStateException e) {
    			// still running
    		}
    	}
    	// Not alive if process exited
    	if (processExited) {
    		process = null;
    		peer = null;
    		waiter = null;
    		checkForManualLaunchedAgent(done, true);
    		peerModelVerificationNecessary = false;
    	} else {
    		if (peer != null) {
    			// Agent alive if we see a channel open without error
    			final IChannel channel = peer.openChannel();
    			channel.addChannelListener(new IChannel.IChannelListener() {

    				/* (non-Javadoc)
    				 * @see org.eclipse.tcf.protocol.IChannel.IChannelListener#onChannelOpened()
    				 */
    				@Override
    				public void onChannelOpened() {
    					// The listener is removed before closing, so closing this probe channel
    					// does not run onChannelClosed and clean up a live agent.
    					channel.removeChannelListener(this);
    					channel.close();
    					if (CoreBundleActivator.getTraceHandler().isSlotEnabled(0,"trace/localAgentLaunch")) { //$NON-NLS-1$
    			    		CoreBundleActivator.getTraceHandler().trace(
    			    				NLS.bind(Messages.AbstractAgentLauncher_trace,
    			    						new Object[] { AbstractLocalAgent.this.getClass().getSimpleName(), peerNode.getPeerId(), "isAlive returns TRUE" }), 0, "trace/localAgentLaunch", IStatus.INFO, AbstractLocalAgent.this); //$NON-NLS-1$ //$NON-NLS-2$
    			    	}
    					// Successfully opened the channel at least. Reported as OK.
    					setState(IAgent.State.Started);
    					done.setResult(Boolean.TRUE);
    					done.done(AbstractLocalAgent.this, Status.OK_STATUS);
    				}

    				/* (non-Javadoc)
    				 * @see org.eclipse.tcf.protocol.IChannel.IChannelListener#onChannelClosed(java.lang.Throwable)
    				 */
    				@Override
    				public void onChannelClosed(Throwable error) {
    					channel.removeChannelListener(this);
    					// The channel could not be opened or was lost. Local process state is
    					// dropped before checking whether an agent started outside this class is
    					// reachable.
    					if (process != null) {
    						process.destroy();
    						process = null;
    					}
    					peer = null;
    					if (waiter != null) {
    						if (!waiter.isFinished()) waiter.interrupt();
    						waiter = null;
    					}
    					// The agent is not alive
            			checkForManualLaunchedAgent(done, true);
    				}

    				/* (non-Javadoc)
    				 * @see org.eclipse.tcf.protocol.IChannel.IChannelListener#congestionLevel(int)
    				 */
    				@Override
    				public void congestionLevel(int level) {
    				}
    			});
    			peerModelVerificationNecessary = false;
    		}
    		else if (process != null) {
    			// We started the agent but we didn't get correct server properties yet -> Not alive
    			if (waitForServerProperties()) {
    				process.destroy();
    				process = null;
    				if (waiter != null) {
    					if (!waiter.isFinished()) waiter.interrupt();
    					waiter = null;
    				}
        			checkForManualLaunchedAgent(done, true);
        			peerModelVerificationNecessary = false;
    			}
    		}
    	}

    	// Reached when there is no process and no peer, or when the process runs without a peer
    	// and properties are not awaited.
    	if (peerModelVerificationNecessary) {
			// The agent is not alive
			checkForManualLaunchedAgent(done, true);
    	}
    }

	/**
	 * Checks if the agent we expect to be running is already started manually by the user.
	 * <p>
	 * This method uses the peer model to check for such a case. If already running, we may
	 * read the peer representing the agent from the peer nodes peer model node, set our state
	 * accordingly and call the callback with result TRUE.
	 * <p>
	 * In case the peer model not yet reflect the expected new state, the peer model will
	 * get refreshed. The refresh will trigger us once again without a further refresh.
	 * If not running, the callback will be called finally with false as result.
	 *
	 * @param done The callback to invoke. Must not be <code>null</code>.
	 * @param doRefresh <code>True</code> to refresh the peer model if the agent is not seen as running.
	 */
	protected void checkForManualLaunchedAgent(final ICallback done, final boolean doRefresh) {
    	Assert.isTrue(Protocol.isDispatchThread(), "Illegal Thread Access");
    	Assert.isNotNull(done);

    	if (CoreBundleActivator.getTraceHandler().isSlotEnabled(0,"trace/localAgentLaunch")) { //$NON-NLS-1$
    		CoreBundleActivator.getTraceHandler().trace(
    				NLS.bind(Messages.AbstractAgentLauncher_trace,
    						new Object[] { getClass().getSimpleName(), peerNode.getPeerId(), "checkForManualLaunchedAgent called" }), 0, "trace/localAgentLaunch", IStatus.INFO, this); //$NON-NLS-1$ //$NON-NLS-2$
    	}

    	IPeer peer = peerNode.getPeer();
    	Assert.isNotNull(peer);
    	// Connect state 11 means connected
    	if (peerNode.getConnectState() == 11) {
    		// The peer model shows the peer connected -> Alive
    		this.peer = peer;
        	if (CoreBundleActivator.getTraceHandler().isSlotEnabled(0,"trace/localAgentLaunch")) { //$NON-NLS-1$
        		CoreBundleActivator.getTraceHandler().trace(
        				NLS.bind(Messages.AbstractAgentLauncher_trace,
        						new Object[] { getClass().getSimpleName(), peerNode.getPeerId(), "checkForManualLaunchedAgent returns TRUE" }), 0, "trace/localAgentLaunch", IStatus.INFO, this); //$NON-NLS-1$ //$NON-NLS-2$
        	}
        	setState(IAgent.State.Started);
    		done.setResult(Boolean.TRUE);
    		done.done(this, Status.OK_STATUS);
    	} else if (doRefresh) {
    		// The peer model needs a refresh first -> Issue a forced refresh of the peer model
        	IPeerModelRefreshService service = ModelManager.getPeerModel().getService(IPeerModelRefreshService.class);
        	// Refresh at most once. The follow-up call passes false, so a peer that is still not
        	// connected ends in the "not running" branch instead of refreshing forever.
        	service.refresh(new Callback() {
        		@Override
        		protected void internalDone(Object caller, IStatus status) {
        			checkForManualLaunchedAgent(done, false);
        		}
        	});
    	} else {
        	if (CoreBundleActivator.getTraceHandler().isSlotEnabled(0,"trace/localAgentLaunch")) { //$NON-NLS-1$
        		CoreBundleActivator.getTraceHandler().trace(
        				NLS.bind(Messages.AbstractAgentLauncher_trace,
        						new Object[] { getClass().getSimpleName(), peerNode.getPeerId(), "checkForManualLaunchedAgent returns FALSE" }), 0, "trace/localAgentLaunch", IStatus.INFO, this); //$NON-NLS-1$ //$NON-NLS-2$
        	}
    		// The callback result is left as the caller set it. isAlive presets FALSE.
    		setState(IAgent.State.Stopped);
    		done.done(this, Status.OK_STATUS);
    	}
	}

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.core.interfaces.agents.IAgent#launch(org.eclipse.tcf.te.runtime.interfaces.callback.ICallback, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void launch(final ICallback done, final IProgressMonitor monitor) {
    	Assert.isTrue(Protocol.isDispatchThread(), "Illegal Thread Access");
    	Assert.isNotNull(done);

    	if (CoreBundleActivator.getTraceHandler().isSlotEnabled(0,"trace/localAgentLaunch")) { //$NON-NLS-1$
    		CoreBundleActivator.getTraceHandler().trace(
    				NLS.bind(Messages.AbstractAgentLauncher_trace,
    						new Object[] { getClass().getSimpleName(), peerNode.getPeerId(), "launch called" }), 0, "trace/localAgentLaunch", IStatus.INFO, this); //$NON-NLS-1$ //$NON-NLS-2$
    	}

    	Throwable error = null;

    	// Mark that we are starting the agent
    	setState(IAgent.State.Starting);

    	// Retrieve the path of the agents executable binary
    	IPath path = getLocation();
    	// A missing or unreadable binary fails the launch through onInvalidAgentLocation without
    	// creating a launcher.
    	if (path != null && path.toFile().canRead()) {
        	if (CoreBundleActivator.getTraceHandler().isSlotEnabled(0,"trace/localAgentLaunch")) { //$NON-NLS-1$
        		CoreBundleActivator.getTraceHandler().trace(
        				NLS.bind(Messages.AbstractAgentLauncher_trace,
        						new Object[] { getClass().getSimpleName(), peerNode.getPeerId(), "launch: path = " + path.toOSString() }), 0, "trace/localAgentLaunch", IStatus.INFO, this); //$NON-NLS-1$ //$NON-NLS-2$
        	}

        	// Create the launcher for the agent
        	final AbstractAgentLauncher launcher = createLauncher(peerNode, path);

        	// Create the agent output listener
        	final AgentOutputListener outputListener = logEnabled ? new AgentOutputListener() : null;
        	// Setup the launcher for external or internal launch depending on the log enable state
    		launcher.setLogEnabled(logEnabled);
    		launcher.setLogLevel(logLevel);
        	// Setup the output listener, if a listener created
        	if (logEnabled && outputListener != null) {
        		// Calculate the log file to use for the log output
        		IPath logDir = Platform.getStateLocation(CoreBundleActivator.getContext().getBundle()).append(".logs"); //$NON-NLS-1$
        		logDir.toFile().mkdirs();
        		// Build a file name from the agent class and node name. For example,
        		// "Output_LocalAgent_My Target:1.log" becomes "Output_LocalAgent_My_Target_1.log".
        		String logFile = "Output_"+getClass().getSimpleName()+"_"+peerNode.getName()+".log"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        		logFile = logFile.replaceAll("\\s", "_"); //$NON-NLS-1$ //$NON-NLS-2$
        		// Colons, slashes, semicolons and commas are replaced so the node name cannot
        		// break the path.
        		logFile = logFile.replaceAll("[:/\\;,]", "_"); //$NON-NLS-1$ //$NON-NLS-2$
        		logDir = logDir.append(logFile);

        		// Install the output monitor
        		outputListener.setLogFile(logDir);
        	}

        	// Launch the agent
        	try {
        		launcher.launch();
        	} catch (Throwable e) {
        		error = e;
        	}

        	if (error == null) {
        		Process process = launcher.getProcess();

        		// Check if the process has already died
        		try {
        			// The method "exit value" throws an IllegalThreadStateException if the process hasn't died
        			int exitValue = process.exitValue();
        			// Consider the process died as error
        			error = new IOException("Agent process died with exit code " + exitValue); //$NON-NLS-1$
        		} catch (IllegalThreadStateException e) {
        			// Process is running as expected
        			this.process = process;
        			// Wait for the process to exit
        			waiter = new ProcessWaiter(process, new Callback() {
        				/* (non-Javadoc)
        				 * @see org.eclipse.tcf.te.runtime.callback.Callback#internalDone(java.lang.Object, org.eclipse.core.runtime.IStatus)
        				 */
        				@Override
        				protected void internalDone(Object caller, IStatus status) {
        					// Check the process exit code
        					final int exitCode = getResult() instanceof Integer ? ((Integer)getResult()).intValue() : -1;
        					// A waiter already set to null means shutdown or isAlive cleaned up
        					// this process on purpose. The exit is then reported as interrupted,
        					// so onProcessWaiterExited does not start a second shutdown.
        					final boolean isInterrupted = waiter == null || waiter.isInterrupted();
        					// Callback from the waiter thread. Synchronize with dispatching thread.
        					Protocol.invokeLater(new Runnable() {
        						@Override
        						public void run() {
        							onProcessWaiterExited(exitCode, isInterrupted, monitor);
        						}
							});
        				}
        			});
        			waiter.start();
        		}
        	} else {
        		// Log the error message, if trace enabled
        		if (CoreBundleActivator.getTraceHandler().isSlotEnabled(0,"trace/localAgentLaunch")) { //$NON-NLS-1$
        			CoreBundleActivator.getTraceHandler().trace(
        					NLS.bind(Messages.AbstractAgentLauncher_trace,
        							new Object[] { getClass().getSimpleName(), peerNode.getPeerId(), "launch: launcher.launch() failed: " + error.getLocalizedMessage() }), 0, "trace/localAgentLaunch", IStatus.INFO, this); //$NON-NLS-1$ //$NON-NLS-2$
        		}
        	}

    		// Pass the process to the output listener and open the console view
    		if (error == null && logEnabled) {
    			ITerminalService terminalService = TerminalServiceFactory.getService();
    			if (terminalService != null) {
    				Map<String, Object> properties = new HashMap<String, Object>();
    				properties.put("id", "com.belretec.te.tcf.ui.log.LogView"); //$NON-NLS-1$ //$NON-NLS-2$
    				properties.put("delegateId", "org.eclipse.tm.terminal.connector.process.launcher.process"); //$NON-NLS-1$ //$NON-NLS-2$
    				// This is the process stored in the running branch above. It is only reached
    				// when no error occurred.
    				properties.put("process", this.process); //$NON-NLS-1$
    				properties.put("title", peerNode.getName()); //$NON-NLS-1$
    				properties.put("stdoutListeners", new ITerminalServiceOutputStreamMonitorListener[] { outputListener }); //$NON-NLS-1$
    				terminalService.openConsole(properties, null);
    			}
        	}

        	// When server properties are not awaited, the launch is completed right away and no
        	// peer is built here.
        	if (waitForServerProperties()) {
        		if (CoreBundleActivator.getTraceHandler().isSlotEnabled(0,"trace/localAgentLaunch")) { //$NON-NLS-1$
        			CoreBundleActivator.getTraceHandler().trace(
        					NLS.bind(Messages.AbstractAgentLauncher_trace,
        							new Object[] { getClass().getSimpleName(), peerNode.getPeerId(), "launch: waiting for server properties ..." }), 0, "trace/localAgentLaunch", IStatus.INFO, this); //$NON-NLS-1$ //$NON-NLS-2$
        		}

        		// Looks fine so far. However, we still may run into issues because no port was given or the port is already in use.
        		// Therefore wait till we see the server properties reported by TCF
        		if (error == null) {
        			// We need to wait a bit for the server to initialize. So, wait for the process output to appear
        			final ICallback propertiesCallback = new Callback() {
        				/* (non-Javadoc)
        				 * @see org.eclipse.tcf.te.runtime.callback.Callback#internalDone(java.lang.Object, org.eclipse.core.runtime.IStatus)
        				 */
        				@Override
        				protected void internalDone(Object caller, IStatus status) {
        					Assert.isTrue(Protocol.isDispatchThread(), "Illegal Thread Access"); //$NON-NLS-1$

        					// A failed poll carries its error in the status, and the attribute map
        					// may then be null. In that case no peer is built and the error goes
        					// straight to doneLaunch.
        					Throwable error = status.getException();

        					if (error == null && (getResult() instanceof Map<?, ?>)) {
        						@SuppressWarnings("unchecked")
								Map<String, String> attrs = (Map<String, String>)getResult();

        						String transport = attrs.get("TransportName"); //$NON-NLS-1$
        						String port = attrs.get("Port"); //$NON-NLS-1$
        						// The agent runs locally, so the peer always points at the IPv4
        						// loopback address.
        						String host = IPAddressUtil.getInstance().getIPv4LoopbackAddress();

        						// All three values are needed to build the peer ID. If any is
        						// missing, the launch fails instead of creating a peer.
        						if (transport != null && host != null && port != null) {
        							String peerId = transport + ":" + host + ":" + port; //$NON-NLS-1$ //$NON-NLS-2$

        							attrs.put(IPeer.ATTR_ID, peerId);
        							attrs.put(IPeer.ATTR_IP_HOST, host);
        							// The peer is marked transient, and doneLaunch then announces
        							// it to the locator.
        							attrs.put("remote.transient", Boolean.TRUE.toString()); //$NON-NLS-1$

        							peer = new Peer(attrs);

        			        		if (CoreBundleActivator.getTraceHandler().isSlotEnabled(0,"trace/localAgentLaunch")) { //$NON-NLS-1$
        			        			CoreBundleActivator.getTraceHandler().trace(
        			        					NLS.bind(Messages.AbstractAgentLauncher_trace,
        			        							new Object[] { AbstractLocalAgent.this.getClass().getSimpleName(), peerNode.getPeerId(), "launch: peer = " + peer }), 0, "trace/localAgentLaunch", IStatus.INFO, AbstractLocalAgent.this); //$NON-NLS-1$ //$NON-NLS-2$
        			        		}
        						} else error = new IOException("Invalid or incomplete peer attributes reported by value-add."); //$NON-NLS-1$
        					}

        					doneLaunch(error, done);
        				}
        			};

        			// Create a thread to wait for the output of the started process
        			Runnable runnable = new Runnable() {
        				/* (non-Javadoc)
        				 * @see java.lang.Runnable#run()
        				 */
        				@Override
        				public void run() {
        					Throwable error = null;
        					String output = null;
        					Map<String, String> attrs = null;

        					// Poll budget: with the default 5000 ms timeout this allows 25 passes,
        					// and a pass sleeps 200 ms when nothing could be parsed yet. A
        					// timeout below 200 gives 0 passes, so the loop never runs and the
        					// launch fails with "Failed to read output from agent."
        					int counter = waitForServerPropertiesTimeout() / 200;
        					// The loop stops as soon as output is non-null, which after a pass
        					// means a line with "Server-Properties:" was parsed without an
        					// IOException.
        					while (counter > 0 && output == null && attrs == null) {
        						// Read everything which was written to the pipe
        						output = logEnabled ? outputListener.getOutput() : launcher.getOutputReader().getOutput();
        						// Something to parse?
        						if (!("".equals(output) || output.indexOf("Server-Properties:") == -1)) { //$NON-NLS-1$ //$NON-NLS-2$
        							// Check for "Server-Properties:" and try to parse the server properties
        							if (output.indexOf("Server-Properties:") != -1) { //$NON-NLS-1$
        								// Log the output for debugging purpose
        					        	if (CoreBundleActivator.getTraceHandler().isSlotEnabled(0,"trace/localAgentLaunch")) { //$NON-NLS-1$
        					        		CoreBundleActivator.getTraceHandler().trace(
        					        				NLS.bind(Messages.AbstractLocalAgent_output, counter, output), 0, "trace/localAgentLaunch", IStatus.INFO, this); //$NON-NLS-1$
        					        	}
        					        	// Extract the JSON string from the output
        								int startIdx = output.indexOf("Server-Properties:"); //$NON-NLS-1$
        								// Drop anything printed before the marker. When the marker
        								// is already at index 0 there is nothing to cut.
        								if (startIdx != -1 && startIdx > 0) {
        									output = output.substring(startIdx);
        								}
        								output = output.replace("Server-Properties:", " "); //$NON-NLS-1$ //$NON-NLS-2$
        								output = output.trim();
        								// Keep only the first line. For example,
        								// "Server-Properties: {"Port":"1534"}\nready" becomes
        								// {"Port":"1534"}.
        								if (output.indexOf('\n') != -1) { // Assume only the first line is of importance
        									output = output.substring(0, output.indexOf('\n'));
        									output = output.trim();
        								}
        								// Decode the JSON server properties string
        								final AtomicReference<Object> object = new AtomicReference<Object>();
        								final AtomicReference<IOException> exception = new AtomicReference<IOException>();
        								final String finOutput = output;
        								// The parse runs on the dispatch thread while this polling
        								// thread blocks. The result and the exception come back
        								// through the atomic references because the inner runnable
        								// cannot assign locals.
        								Protocol.invokeAndWait(new Runnable() {
        									@Override
        									public void run() {
        										try {
            										object.set(JSON.parseOne(finOutput.getBytes("UTF-8"))); //$NON-NLS-1$
        										}
        										catch (IOException e) {
        											exception.set(e);
        										}
        									}
        								});

        								if (object.get() != null) {
        									@SuppressWarnings("unchecked")
        									Map<String, String> map = new HashMap<String,String>((Map<String,String>)object.get());
        									attrs = map;
        								}
        								if (exception.get() != null) {
	        								// A parse failure becomes the reported error only on
	        								// the last pass (counter == 1). On earlier passes
	        								// output is reset to null, so the loop reads the
	        								// output and tries again after 200 ms.
	        								if (counter == 1) error = exception.get();
	        								output = null;
	        								try { Thread.sleep(200); }
	        								catch (InterruptedException e) { /* ignored on purpose */ }
        								}
        							}
        						}
        						else {
        							// Nothing parsed. Wait a bit and try again.
        							output = null;
        							// Interrupts are ignored, so the wait ends only by the counter running
        							// out or by a successful parse.
        							try { Thread.sleep(200); }
        							catch (InterruptedException e) { /* ignored on purpose */ }
        						}
        						counter--;
        					}

        					// Extracted the reported peer data?
        					if (output == null && error == null) error = new IOException("Failed to read output from agent."); //$NON-NLS-1$

                    		// Shutdown/interrupt the output listener thread
        					if (!logEnabled && launcher.getOutputReader() != null) {
        						// Without logging, the launcher's own output reader was the
        						// source. It is stopped once polling ends.
        						launcher.getOutputReader().interrupt();
        					}

        					// Set the result
        					propertiesCallback.setResult(attrs);
        					// Get the fixed immutable status
        					final IStatus status = StatusHelper.getStatus(error);
        					// And callback by using the dispatching thread
        					Protocol.invokeLater(new Runnable() {
								@Override
								public void run() {
									// Completing on the dispatch thread is what lets propertiesCallback
									// assert that thread and write the peer field.
									propertiesCallback.done(null, status);
								}
							});
        				}
        			};

        			// And start the thread
        			Thread waiterThread = new Thread(runnable);
        			// Polling with Thread.sleep runs on its own thread so the dispatch thread is
        			// never blocked while the agent starts up.
        			waiterThread.start();
        		} else {
        			// Report the launch failure
        			doneLaunch(error, done);
        		}
        	} else {
        		// Report the launch failure
        		doneLaunch(error, done);
        	}
    	} else {
    		onInvalidAgentLocation(done);
    	}
	}

	/**
	 * Called if the agent executable location can not be located on disk.
	 *
	 * @param done The callback. MUST be always notified.
	 */
	protected void onInvalidAgentLocation(ICallback done) {
		// Every launch path must notify done. An invalid location is reported as a
		// FileNotFoundException through doneLaunch.
		Assert.isNotNull(done);
		// We are failed as we can not launch the agents until end of time...
		Throwable error = new FileNotFoundException(Messages.AbstractLocalAgent_error_invalidLocation);
		doneLaunch(error, done);
	}

	/**
	 * Called after an attempt to launch the agent has been performed.
	 *
	 * @param error The error that occurred or <code>null</code>.
	 * @param done The callback. MUST be always notified.
	 */
	protected void doneLaunch(Throwable error, ICallback done) {
		Assert.isNotNull(done);

		if (error == null) {
			// A null error means the launch branch stored a running process.
			Assert.isNotNull(process);
			if (waitForServerProperties()) {
				// With server properties awaited, a null error means propertiesCallback has built the peer.
				Assert.isNotNull(peer);
				// Mark the agent as started, if the process died, the waiter will handle this
				setState(IAgent.State.Started);
				// Notify the locator that the agent is now up and running
				ILocator.LocatorListener locatorListener = ModelManager.getPeerModel().getAdapter(ILocator.LocatorListener.class);
				// The locator is told about the new peer so the peer model picks up the launched
				// agent.
				if (locatorListener != null) locatorListener.peerChanged(peer);
			}
		}

		// Default to OK result status
		IStatus status = Status.OK_STATUS;
		// Handle the error if any
		if (error != null) {
    		// Mark the agent as stopped (<=> not started)
    		setState(IAgent.State.Stopped);
    		// Shutdown the agent
    		if (process != null) {
    	        if (CoreBundleActivator.getTraceHandler().isSlotEnabled(0,"trace/localAgentLaunch")) { //$NON-NLS-1$
    	    		CoreBundleActivator.getTraceHandler().trace(
    						NLS.bind(Messages.AbstractAgentLauncher_trace,
    								new Object[] { getClass().getSimpleName(), peerNode.getPeerId(), "launch " + (error instanceof CancellationException ? "cancelled" : "failed") + " -> destroy external process" }), 0, "trace/localAgentLaunch", IStatus.INFO, this); //$NON-NLS-1$
    	        }
    			// On failure the external process is killed so a half-started agent is not left
    			// running.
    			process.destroy();
    			process = null;
    		}

    		// Reset the peer again
    		peer = null;

    		// Create the error status
    		if (error instanceof CancellationException) {
    			// Simply forward cancel status for cancellation exceptions
    			status = Status.CANCEL_STATUS;
    		} else {
    			// Create error status from exception
    			status = new Status(IStatus.ERROR, CoreBundleActivator.getUniqueIdentifier(), error.getLocalizedMessage(), error);
    		}
		}

		done.done(this, status);
	}

	/**
	 * Create the launcher for the agent.
	 *
	 * @param peerNode The peer node. Must not be <code>null</code>.
	 * @param path The path of the agent executable. Must not be <code>null</code>.
	 * @return The launcher.
	 */
	protected abstract AbstractAgentLauncher createLauncher(IPeerNode peerNode, IPath path);

	/**
	 * Returns if we need to wait for the reported server properties
	 * before faking a peer for the launched agent. Defaults to true.
	 * May be used by sub-classes to override for special cases where
	 * we can not expect the server properties to be reported.
	 *
	 * @return True if we need to wait for the reported server properties.
	 */
	protected boolean waitForServerProperties() {
		// Subclasses return false when the agent never prints "Server-Properties:". The launch
		// then completes without a peer.
		return true;
	}

	/**
	 * Returns the number of milliseconds to wait for the
	 * reported server properties before giving up..
	 *
	 * @return The number of milliseconds to wait.
	 */
	protected int waitForServerPropertiesTimeout() {
		// Total wait in milliseconds. It is divided into 200 ms polls when launching.
		return 5000;
	}

	/**
	 * Called from the waiter thread on exit.
	 * <p>
	 * <b>Note:</b> This method is called from the dispatching thread.
	 *
	 * @param exitCode The process exit code.
	 * @param interrupted <code>True</code> if the waiter got interrupted, <code>false</code> if not.
	 * @param monitor An optional progress monitor to report the progress to, or <code>null</code>.
	 */
	protected void onProcessWaiterExited(int exitCode, boolean interrupted, IProgressMonitor monitor) {
    	Assert.isTrue(Protocol.isDispatchThread(), "Illegal Thread Access");

    	// If the agent died for whatever reason, we have to shutdown ourself
		if (!interrupted && getState() != IAgent.State.Stopping && getState() != IAgent.State.Stopped) {
			shutdown(new Callback() {
				/* (non-Javadoc)
				 * @see org.eclipse.tcf.te.runtime.callback.Callback#internalDone(java.lang.Object, org.eclipse.core.runtime.IStatus)
				 */
				@Override
				protected void internalDone(Object caller, IStatus status) {
					// Runs after the forced shutdown. The property is cleared and listeners are
					// told the agent state changed.
					peerNode.setProperty("agent.instance.silent", null); //$NON-NLS-1$
					peerNode.fireChangeEvent("agentStateChanged", null, AbstractLocalAgent.this); //$NON-NLS-1$
				}
			}, monitor);
		}
	}

	/* (non-Javadoc)
	 * @see com.belretec.te.tcf.core.interfaces.agents.IAgent#shutdown(org.eclipse.tcf.te.runtime.interfaces.callback.ICallback, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void shutdown(final ICallback done, IProgressMonitor monitor) {
    	Assert.isTrue(Protocol.isDispatchThread(), "Illegal Thread Access");
		Assert.isNotNull(done);

    	if (CoreBundleActivator.getTraceHandler().isSlotEnabled(0,"trace/localAgentLaunch")) { //$NON-NLS-1$
    		CoreBundleActivator.getTraceHandler().trace(
    				NLS.bind(Messages.AbstractAgentLauncher_trace,
    						new Object[] { getClass().getSimpleName(), peerNode.getPeerId(), "shutdown called" }), 0, "trace/localAgentLaunch", IStatus.INFO, this); //$NON-NLS-1$ //$NON-NLS-2$
    	}

    	// Mark that we are shutting down the agent
		setState(IAgent.State.Stopping);

		// Check if the agent is still alive
		isAlive(new Callback() {
			/* (non-Javadoc)
			 * @see org.eclipse.tcf.te.runtime.callback.Callback#internalDone(java.lang.Object, org.eclipse.core.runtime.IStatus)
			 */
			@Override
			protected void internalDone(Object caller, IStatus status) {
				// isAlive presets the result to FALSE and sets TRUE only on success, so the result
				// is always a Boolean here.
				boolean alive = ((Boolean)getResult()).booleanValue();
				// An agent found alive through the peer model may have no process of ours. In that
				// case only the peer and the waiter are dropped; nothing is destroyed.
				if (alive) {
					if (process != null) {
    			        if (CoreBundleActivator.getTraceHandler().isSlotEnabled(0,"trace/localAgentLaunch")) { //$NON-NLS-1$
    			    		CoreBundleActivator.getTraceHandler().trace(
    			    				NLS.bind(Messages.AbstractAgentLauncher_trace,
    			    						new Object[] { AbstractLocalAgent.this.getClass().getSimpleName(), peerNode.getPeerId(), "shutdown destroy external process" }), 0, "trace/localAgentLaunch", IStatus.INFO, AbstractLocalAgent.this); //$NON-NLS-1$ //$NON-NLS-2$
    			        }
						process.destroy();
						process = null;
					}

					// Reset the peer again
					peer = null;

					if (waiter != null) {
						if (!waiter.isFinished()) waiter.interrupt();
						waiter = null;
					}
				}

				// Mark the agent as stopped (<=> not started)
				setState(IAgent.State.Stopped);

				done.done(AbstractLocalAgent.this, Status.OK_STATUS);
			}
		}, monitor);
	}

}
