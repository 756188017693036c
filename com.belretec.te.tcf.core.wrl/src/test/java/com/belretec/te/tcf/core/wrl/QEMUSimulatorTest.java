/*
 * Exercises the QEMU simulator service and launcher against a platform project folder that is
 * built fresh in a temporary directory before each test, with the config-target.pl script copied
 * into its scripts folder. Each test builds a peer node with qemuNode, looks the ISimulatorService
 * up through the ServiceManager and drives start, stop, useRunning or getState, blocking on the
 * callback through WrlBundleTest.await. Option reads and writes go through WRLinuxUtils and
 * QEMULauncher, which run the script inside the project folder. The tests use only instance
 * numbers 0 to 2, which are the ones stopInstances stops, and every node written to persistence is
 * deleted in a finally block so later tests see no leftover connection.
 */
package com.belretec.te.tcf.core.wrl;

import static com.belretec.te.tcf.core.wrl.WrlBundleTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belretec.te.tcf.core.wrl.simulator.ConfigurationElement;
import com.belretec.te.tcf.core.wrl.simulator.QEMULauncher;
import com.belretec.te.tcf.core.wrl.services.QEMUSimulatorService;
import com.belretec.te.tests.OsgiRunner;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.te.runtime.callback.Callback;
import org.eclipse.tcf.te.runtime.persistence.interfaces.IURIPersistenceService;
import org.eclipse.tcf.te.runtime.persistence.utils.DataHelper;
import org.eclipse.tcf.te.runtime.properties.PropertiesContainer;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.runtime.services.interfaces.ISimulatorService;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IPeerModelRefreshService;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The QEMU simulator jobs through QEMUSimulatorService against the stand-in platform project script
 * (stubs/platformproject/scripts/config-target.pl) in a new platform project folder.
 */
@RunWith(OsgiRunner.class)
public class QEMUSimulatorTest {
	/**
	 * The SimulatorType attribute value that selects the QEMU simulator service for a node.
	 */
	static final String QEMU = "com.belretec.te.tcf.core.wrl.services.simulator.qemu";
	/**
	 * The temporary project folder of the running test; createPlatformProject replaces it before
	 * every test.
	 */
	File root;

	@Before
	public void createPlatformProject() throws IOException {
		root = Files.createTempDirectory("platformproject").toFile();
		new File(root, "sysroots").mkdir();
		new File(root, "export/dist/usr").mkdirs();
		new File(root, "scripts").mkdir();
		// The source path is relative, so it resolves against the JVM working directory, and the
		// stubs folder must sit one level above it.
		Files.copy(new File("../stubs/platformproject/scripts/config-target.pl").toPath(), new File(root, "scripts/config-target.pl").toPath());
	}

	@After
	public void stopInstances() throws Exception {
		// Stops instances 0, 1 and 2 through the script with the project folder as working
		// directory; waitFor keeps the folder from being deleted while a script still runs. The
		// walk is sorted in reverse so that entries inside a folder are deleted before the folder,
		// since File.delete does not remove a non-empty directory.
		for (int nr = 0; nr < 3; nr++) Runtime.getRuntime().exec(new String[] { "perl", "scripts/config-target.pl", "stop", "-in", "" + nr }, null, root).waitFor();
		Files.walk(root.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
	}

	/** A QEMU simulator peer node of this platform project with the simulator settings (name/value pairs). */
	IPeerNode qemuNode(Object... settings) {
		PropertiesContainer props = new PropertiesContainer();
		// Settings come as name/value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException. Values keep their type, which is why the tests can pass
		// instanceNr as either an int or a String.
		for (int i = 0; i < settings.length; i += 2) props.setProperty((String)settings[i], settings[i + 1]);
		// The settings are encoded into the SimulatorProperties attribute, and settings() reads
		// that attribute back for every service call. The port starts as "0" and a successful
		// start replaces it.
		return WrlBundleTest.node("Type", "wrlinux", "SubType", "sim", "SimulatorType", QEMU, "PlatformPrjRoot", root.getPath(),
				"SimulatorProperties", DataHelper.encodePropertiesContainer(props), IPeer.ATTR_IP_HOST, "localhost", IPeer.ATTR_IP_PORT, "0");
	}

	static ISimulatorService service(IPeerNode node) {
		return ServiceManager.getInstance().getService(node, ISimulatorService.class);
	}

	static String settings(IPeerNode node) {
		return node.getPeer().getAttributes().get("SimulatorProperties");
	}

	ConfigurationElement options(int instanceNr) {
		// Reads the configuration of one instance through the script of this project folder.
		return WRLinuxUtils.getQEMUConfiguration(instanceNr, root.getPath(), null, null);
	}

	/** Writes the option value through the script. */
	void setOption(int instanceNr, String name, String value) throws Throwable {
		// Reads the current configuration first so that only the named option changes before the
		// whole element is written back.
		ConfigurationElement config = options(instanceNr);
		config.getOptionByName(name).setValue(value);
		PropertiesContainer props = new PropertiesContainer();
		props.setProperty("instanceNr", instanceNr);
		props.setProperty("PlatformPrjRoot", root.getPath());
		// The properties tell the launcher which instance and which project folder the
		// configuration belongs to.
		new QEMULauncher().setConfiguration(null, null, config, props, null);
	}

	static String hostPort(ConfigurationElement config) {
		// Takes the text after the first colon, so a value such as "x:1234" gives "1234". A value
		// without a colon throws ArrayIndexOutOfBoundsException.
		return config.getOptionByName("TARGET_QEMU_TCF_RPORT").getValue().split(":")[1];
	}

	static void delete(IPeerNode node) throws IOException {
		ServiceManager.getInstance().getService(IURIPersistenceService.class).delete(node, null);
	}

	@Test
	public void optionsReadAndWrittenBackThroughTheScript() throws Throwable {
		ConfigurationElement config = options(1);
		assertEquals(1, config.getInstanceNumber());
		assertTrue(hostPort(config).matches("\\d+"));
		assertEquals("choice", config.getOptionByName("TARGET_VIRT_ENET_TYPE").getType());

		// Writing 512 to instance 1 while instance 2 still reads 256 shows that each instance
		// keeps its own options.
		setOption(1, "TARGET_QEMU_MEM", "512");
		assertEquals("512", options(1).getOptionByName("TARGET_QEMU_MEM").getValue());
		assertEquals("other instances keep theirs", "256", options(2).getOptionByName("TARGET_QEMU_MEM").getValue());
	}

	@Test
	public void instanceNumberIsTheFirstNotUsedByAQEMUConnection() throws Exception {
		IPeerNode node = qemuNode("instanceNr", 0);
		ISimulatorService service = service(node);
		// With no QEMU connection persisted, the default configuration offers instance 0.
		assertEquals("0", DataHelper.decodePropertiesContainer(service.getDefaultConfig()).getStringProperty("instanceNr"));
		IPeerModelRefreshService refresh = ModelManager.getPeerModel().getService(IPeerModelRefreshService.class);
		// Persisting the node and refreshing the model marks instance 0 as taken, so the default
		// moves to 1.
		ServiceManager.getInstance().getService(IURIPersistenceService.class).write(node, null);
		try {
			await(cb -> refresh.refresh(cb));
			assertEquals("1", DataHelper.decodePropertiesContainer(service.getDefaultConfig()).getStringProperty("instanceNr"));
			// With false, instance 0 counts as unavailable because a connection configures it;
			// with true, it counts as available because nothing runs on it.
			assertFalse("configured", WRLinuxUtils.isAvailableQEMUInstanceNr(0, null, false));
			assertTrue("not running", WRLinuxUtils.isAvailableQEMUInstanceNr(0, null, true));
		} finally {
			delete(node);
			// Refreshing after the delete makes the model drop the connection so that later tests
			// find instance 0 free again.
			await(cb -> refresh.refresh(cb));
		}
	}

	@Test
	public void startStateAndStopThroughTheScript() throws Exception {
		IPeerNode node = qemuNode("instanceNr", "1");
		ISimulatorService service = service(node);
		assertTrue(service instanceof QEMUSimulatorService);
		// The port is read before the start so it can be compared with the port the start writes
		// into the peer attributes.
		String port = hostPort(options(1));
		try {
			IStatus status = await(cb -> service.start(node, settings(node), cb, null));
			assertTrue(status.toString(), status.isOK());
			Map<String, String> attrs = node.getPeer().getAttributes();
			assertEquals("localhost", attrs.get(IPeer.ATTR_IP_HOST));
			assertEquals(port, attrs.get(IPeer.ATTR_IP_PORT));
			assertNotNull(node.getProperty("qemuConfig"));
			// Opening and closing a socket proves that something listens on that port; the
			// constructor throws if nothing does.
			new Socket("localhost", Integer.parseInt(port)).close();
			assertEquals(ISimulatorService.State.Started, service.getState(node, settings(node)));
			Callback running = new Callback();
			// The result is read right after the call, so the test depends on isRunning finishing
			// its callback before it returns.
			service.isRunning(node, settings(node), running, null);
			assertEquals(Boolean.TRUE, running.getResult());

			// A second start of the same instance fails, and the script's error text reaches the
			// status message.
			status = await(cb -> service.start(node, settings(node), cb, null));
			assertEquals(IStatus.ERROR, status.getSeverity());
			assertTrue(status.getMessage(), status.getMessage().contains("error: instance 1 is already running"));

			assertTrue(await(cb -> service.stop(node, settings(node), cb, null)).isOK());
			assertEquals(ISimulatorService.State.Stopped, service.getState(node, settings(node)));
			// Stopping puts the port attribute back to "0".
			assertEquals("0", node.getPeer().getAttributes().get(IPeer.ATTR_IP_PORT));
		} finally {
			delete(node);
		}
	}

	@Test
	public void useRunningTakesTheRunningInstance() throws Exception {
		IPeerNode starter = qemuNode("instanceNr", 2);
		// The same instance as starter, but with useRunning set, so this node attaches to the
		// running instance instead of starting it.
		IPeerNode user = qemuNode("instanceNr", 2, "useRunning", true);
		try {
			assertTrue(await(cb -> service(starter).start(starter, settings(starter), cb, null)).isOK());
			assertTrue(await(cb -> service(user).useRunning(user, settings(user), cb, null)).isOK());
			assertEquals(hostPort(options(2)), user.getPeer().getAttributes().get(IPeer.ATTR_IP_PORT));

			IStatus status = await(cb -> service(user).start(user, settings(user), cb, null));
			assertEquals("use running never starts", IStatus.ERROR, status.getSeverity());
			// The starter's settings lack useRunning, so useRunning is refused for it.
			status = await(cb -> service(starter).useRunning(starter, settings(starter), cb, null));
			assertEquals("without use running it is refused", IStatus.ERROR, status.getSeverity());
		} finally {
			delete(starter);
			delete(user);
		}
	}

	@Test
	public void bootCommandDecodedForTuntap() throws Throwable {
		// Without tuntap, the decoded kernel matches the configured option and the target address
		// is 127.0.0.1.
		Map<String, String> boot = WRLinuxUtils.decodeBootCommand(WRLinuxUtils.getQEMUBootCmd(0, root.getPath(), null, null));
		assertEquals(options(0).getOptionByName("TARGET_QEMU_KERNEL").getValue(), boot.get("kernel"));
		assertEquals("127.0.0.1", boot.get("target.addr"));

		setOption(0, "TARGET_VIRT_ENET_TYPE", "tuntap");
		IPeerNode node = qemuNode("instanceNr", 0, "useRunning", true);
		try {
			assertTrue(await(cb -> service(node).useRunning(node, settings(node), cb, null)).isOK());
			assertEquals("the target address from the boot command", "127.0.0.1", node.getPeer().getAttributes().get(IPeer.ATTR_IP_HOST));
			// With tuntap, the host comes from the boot command and the port is the fixed value
			// 1534 rather than the forwarded host port.
			assertEquals("the target's own port", "1534", node.getPeer().getAttributes().get(IPeer.ATTR_IP_PORT));
		} finally {
			delete(node);
		}
	}

	@Test
	public void connectStopsAtTheLicenceCheckBeforeStarting() throws Exception {
		IPeerNode node = qemuNode("instanceNr", 1);
		// The connect is refused at the licence check, and the last assertion shows the simulator
		// was never started.
		IStatus status = await(cb -> node.changeConnectState(11, cb, null));
		assertTrue(status.getMessage(), status.getMessage().startsWith("No licence for feature"));
		assertEquals("not started", ISimulatorService.State.Stopped, service(node).getState(node, settings(node)));
	}
}
