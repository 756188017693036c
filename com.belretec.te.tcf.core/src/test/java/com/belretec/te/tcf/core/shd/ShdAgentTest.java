/*
 * Exercises the SHD agent lifecycle through the global IShdService and ShdAgentManager, using the
 * shd_agent found under WIND_HOME. run passes a Callback and waits for its status, and waitFor
 * polls a condition and fails on timeout. process adapts the agent object kept in a node's
 * "agent.instance.silent" property to its OS process. The tests stop and relaunch the agent of the
 * service's own node and leave it launched again. An extra transient node checks log output and
 * what happens when its process dies.
 */
package com.belretec.te.tcf.core.shd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belretec.te.tcf.core.activator.CoreBundleActivator;
import com.belretec.te.tcf.core.interfaces.agents.IAgent;
import com.belretec.te.tcf.core.interfaces.agents.IAgentService;
import com.belretec.te.tcf.core.interfaces.shd.IShdService;
import com.belretec.te.tcf.core.nls.Messages;
import com.belretec.te.tests.OsgiRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.eclipse.tcf.core.TransientPeer;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.callback.Callback;
import org.eclipse.tcf.te.runtime.concurrent.util.ExecutorsUtil;
import org.eclipse.tcf.te.runtime.events.ChangeEvent;
import org.eclipse.tcf.te.runtime.events.EventManager;
import org.eclipse.tcf.te.runtime.interfaces.events.IEventListener;
import org.eclipse.tcf.te.runtime.model.factory.Factory;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * The SHD agent as the core bundle launches it: ShdService -> ShdAgentManager -> ShdAgent/ShdAgentLauncher
 * -> server properties -> ShdAgentReadyWaiter, with the stand-in agent of the install (WIND_HOME).
 */
@RunWith(OsgiRunner.class)
public class ShdAgentTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	final IShdService shd = ServiceManager.getInstance().getService(IShdService.class);
	final IPeerNode node = shd.getPeerModel();

	static void waitFor(BooleanSupplier condition, long millis) {
		// The assertion treats a true result of waitAndExecute as a timeout.
		assertFalse("timed out", ExecutorsUtil.waitAndExecute(millis, condition));
	}

	static IStatus run(Consumer<Callback> operation, long millis) {
		final AtomicReference<IStatus> status = new AtomicReference<IStatus>();
		operation.accept(new Callback() {
			@Override
			protected void internalDone(Object caller, IStatus s) {
				// A null status counts as not done, so a callback that completes with null makes
				// run wait until its timeout.
				status.set(s);
			}
		});
		waitFor(() -> status.get() != null, millis);
		return status.get();
	}

	static Process process(IPeerNode node) {
		// Throws a NullPointerException if the node currently holds no agent instance.
		return ((IAgent)node.getProperty("agent.instance.silent")).getAdapter(Process.class);
	}

	// Records the new values of the node's "agentStateChanged" events
	static IEventListener recordAgentStates(IPeerNode node, List<Object> states) {
		IEventListener listener = event -> {
			ChangeEvent e = (ChangeEvent)event;
			// Only "agentStateChanged" events whose source is the given node are recorded. The
			// caller must remove the returned listener.
			if (e.getSource() == node && "agentStateChanged".equals(e.getEventId())) states.add(e.getNewValue());
		};
		EventManager.getInstance().addEventListener(listener, ChangeEvent.class);
		return listener;
	}

	// The agent launched at start (or by the test before) runs
	void waitForShdAgent() {
		// The agent may still be coming up from bundle start or from the previous test, so this
		// allows up to 30 s.
		waitFor(() -> ((IAgentService)shd).getState(node) == IAgentService.State.Started, 30000);
	}

	@Test
	public void launchReachesALiveAgentWhoseServicesAreRead() throws Exception {
		IAgentService agents = (IAgentService)shd;
		waitForShdAgent();
		Process first = process(node);
		assertTrue(run(c -> agents.stop(node, c, null), 30000).isOK());
		// The OS process must end within 10 s of the stop. Afterwards the node's "local_peer"
		// property is the node's own peer.
		assertTrue("agent ended", first.waitFor(10, TimeUnit.SECONDS));
		assertSame(node.getProperty("local_peer"), node.getPeer());

		// Done after the ready waiter: Started only when it read the agent's services
		assertTrue(run(c -> shd.launch(c, null), 60000).isOK());
		assertEquals(IAgentService.State.Started, agents.getState(node));
		assertSame(shd, ServiceManager.getInstance().getService(node, IAgentService.class));
		Map<String, String> attrs = node.getPeer().getAttributes();
		String id = ((IPeer)node.getProperty("local_peer")).getID();
		// The agent was started with the local peer's ID as ClientID, and with the same port that
		// the peer attributes now carry.
		assertEquals(id, attrs.get("ClientID"));
		List<String> args = Arrays.asList(process(node).info().arguments().get());
		assertTrue(args.toString(), args.contains("-S") && args.contains("-sTCP::" + attrs.get("Port") + ";ClientID=" + id));

		final IChannel[] channel = new IChannel[1];
		// openChannel must run on the dispatch thread. The channel then opens asynchronously, and
		// its state is polled for up to 10 s.
		Protocol.invokeAndWait(() -> channel[0] = node.getPeer().openChannel());
		waitFor(() -> channel[0].getState() == IChannel.STATE_OPEN, 10000);
		assertTrue(channel[0].getRemoteServices().contains("Locator"));
		Protocol.invokeLater(() -> channel[0].close());
	}

	// With agent.log.enable the output is read through the output listener and written to the log file;
	// an agent that dies is dropped from its node.
	@Test
	public void agentWithLogEnabledWritesTheLogFileAndIsDroppedWhenItDies() throws Exception {
		Map<String, String> props = new HashMap<String, String>();
		props.put(IPeer.ATTR_ID, "shd.log.test");
		props.put(IPeer.ATTR_NAME, "Log Test");
		props.put("agent.log.enable", "true");
		IPeerNode logNode = Factory.getInstance().newInstance(IPeerNode.class, new Object[] { ModelManager.getPeerModel(), new TransientPeer(props) });
		// The file name comes from the node name "Log Test". Deleting the file first ensures that
		// any content is from this run.
		File log = Platform.getStateLocation(CoreBundleActivator.getContext().getBundle()).append(".logs/Output_ShdAgent_Log_Test.log").toFile();
		log.delete();
		List<Object> agentStates = new CopyOnWriteArrayList<Object>();
		IEventListener listener = recordAgentStates(logNode, agentStates);
		assertTrue(run(c -> ShdAgentManager.getInstance().startAgent(logNode, c, null), 60000).isOK());
		Process process = process(logNode);
		try {
			assertEquals(IAgent.State.Started, ShdAgentManager.getInstance().getState(logNode));
			assertTrue(new String(Files.readAllBytes(log.toPath())).contains("Server-Properties: {"));
		} finally {
			// The process is destroyed even when an assertion fails. The waitFor after this checks
			// that the dead agent is removed from the node within 10 s.
			process.destroy();
		}
		waitFor(() -> logNode.getProperty("agent.instance.silent") == null, 10000);
		EventManager.getInstance().removeEventListener(listener);
		// Every recorded new value must be an agent object and never a bare state.
		for (Object state : agentStates) assertTrue(String.valueOf(state), state instanceof IAgent);
	}

	@Test
	public void activatorLaunchesNoMissingAgentAndReportsABrokenOne() throws Exception {
		waitForShdAgent();
		// Stops the SHD agent, so the activator starts below find it stopped.
		assertTrue(run(c -> shd.stop(c, null), 30000).isOK());
		List<IStatus> logged = new CopyOnWriteArrayList<IStatus>();
		ILogListener logListener = (status, plugin) -> logged.add(status);
		Platform.addLogListener(logListener);
		List<Object> agentStates = new CopyOnWriteArrayList<Object>();
		IEventListener eventListener = recordAgentStates(node, agentStates);
		File home = tmp.newFolder();
		// Points WIND_HOME at an empty temporary folder; the finally block clears it again.
		System.setProperty("WIND_HOME", home.getPath());
		try {
			// No shd_agent in the install: nothing is launched
			new CoreBundleActivator().start(CoreBundleActivator.getContext());
			// Five empty dispatch round trips let work queued by start run before the node is
			// checked.
			for (int i = 0; i < 5; i++) Protocol.invokeAndWait(() -> {});
			assertNull(node.getProperty("agent.instance.silent"));

			// An agent that exits at once: the activator's message goes to the status handler (at once when the
			// exit is seen right after the start, else once no server properties came within 60 s)
			File agent = new File(home, "bin/shd_agent");
			agent.getParentFile().mkdirs();
			// A shell script that exits at once with code 3; it must be made executable to be
			// launched.
			Files.write(agent.toPath(), "#!/bin/sh\nexit 3\n".getBytes());
			agent.setExecutable(true);
			new CoreBundleActivator().start(CoreBundleActivator.getContext());
			String message = NLS.bind(Messages.CoreBundleActivator_error_startShdAgent, Messages.CoreBundleActivator_error_possibleCause);
			// Allows 90 s, more than the 60 s wait for server properties, for a logged status that
			// starts with the bound message.
			waitFor(() -> logged.stream().anyMatch(s -> s.getMessage().startsWith(message)), 90000);
			assertEquals(IAgentService.State.Stopped, ((IAgentService)shd).getState(node));
			assertFalse(agentStates.isEmpty());
			for (Object state : agentStates) assertTrue(String.valueOf(state), state instanceof IAgent);
		} finally {
			System.clearProperty("WIND_HOME");
			Platform.removeLogListener(logListener);
			EventManager.getInstance().removeEventListener(eventListener);
		}
		// Relaunches the agent, so that the SHD node has a running agent again for the other
		// tests.
		assertTrue(run(c -> shd.launch(c, null), 60000).isOK());
	}
}
