/*
 * Tests the services that plugin.xml contributes for wrlinux peer nodes: the configuration XML
 * round trip, the path map generator, the persisted peer attributes, the stepper scheduling rules
 * and the connect refused by the licence check. It also provides the node and await helpers that
 * QEMUSimulatorTest uses. Nodes are built outside the model, and only the persistence test writes
 * one to disk, deleting it again afterwards.
 */
package com.belretec.te.tcf.core.wrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belretec.te.tcf.core.wrl.simulator.ConfigurationElement;
import com.belretec.te.tcf.core.wrl.simulator.ConfigurationFileReader;
import com.belretec.te.tcf.core.wrl.simulator.ConfigurationFileWriter;
import com.belretec.te.tcf.core.wrl.simulator.ConfigurationOption;
import com.belretec.te.tests.OsgiRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.tcf.core.TransientPeer;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.JSON;
import org.eclipse.tcf.services.IPathMap;
import org.eclipse.tcf.te.runtime.callback.Callback;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;
import org.eclipse.tcf.te.runtime.model.factory.Factory;
import org.eclipse.tcf.te.runtime.persistence.interfaces.IURIPersistenceService;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.runtime.stepper.interfaces.IStepperService;
import org.eclipse.tcf.te.tcf.core.interfaces.IPathMapGeneratorService;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The jobs of com.belretec.te.tcf.core.wrl as its plugin.xml joins them.
 */
@RunWith(OsgiRunner.class)
public class WrlBundleTest {

	/** A peer node, not in the model, of the given attributes (name/value pairs) with a new id. */
	static IPeerNode node(String... attributes) {
		Map<String, String> props = new HashMap<String, String>();
		// A random id keeps every node distinct, which the scheduling rule test relies on when it
		// compares two nodes.
		props.put(IPeer.ATTR_ID, UUID.randomUUID().toString());
		props.put(IPeer.ATTR_NAME, "Test");
		// The pairs are put after the id and name, so a caller can override either of them; an odd
		// count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < attributes.length; i += 2) props.put(attributes[i], attributes[i + 1]);
		// The factory wraps a TransientPeer and is handed the peer model, but the node is never
		// added to that model.
		return (IPeerNode)Factory.getInstance().newInstance(IPeerNode.class, new Object[] { ModelManager.getPeerModel(), new TransientPeer(props) });
	}

	/** Runs the call with a callback and returns the status it ends with. */
	static IStatus await(Consumer<ICallback> call) throws Exception {
		CompletableFuture<IStatus> result = new CompletableFuture<IStatus>();
		call.accept(new Callback() {
			@Override
			protected void internalDone(Object caller, IStatus status) {
				// Completing the future hands the final status to the waiting thread.
				result.complete(status);
			}
		});
		// Throws TimeoutException if the callback has not finished within 60 seconds.
		return result.get(60, TimeUnit.SECONDS);
	}

	@Test
	public void configurationXmlReadAndWrittenBack() throws Exception {
		// The XML has one element for instance 2; MEM carries a type, defaults separated by ';'
		// and a description with an entity and surrounding whitespace; NOVALUE has no value, and
		// NET has a value but no description.
		String xml = "<?xml version=\"1.0\"?>\n<qemu instance=\"2\">\n <option name=\"MEM\" value=\"256\">\n  <info type=\"long\" default=\"128;256\"/>\n"
				+ "  <description>\n   a &amp; b  c\n  </description>\n </option>\n <option name=\"NOVALUE\"/>\n <option name=\"NET\" value=\"user\"/>\n</qemu>";
		ConfigurationElement[] read = ConfigurationFileReader.getInstance().parseConfigurationFile(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ConfigurationFileWriter.getInstance().writeConfigurationFile(read, out, "QEMU");
		// Parses the written bytes again, so the assertions check what survives one full read,
		// write and read cycle.
		ConfigurationElement[] again = ConfigurationFileReader.getInstance().parseConfigurationFile(new ByteArrayInputStream(out.toByteArray()));

		assertEquals(1, again.length);
		assertEquals(2, again[0].getInstanceNumber());
		// Of the three options, NOVALUE does not survive the round trip.
		assertEquals("an option without value is dropped", 2, again[0].getOptions().length);
		ConfigurationOption mem = again[0].getOptionByName("MEM");
		assertEquals("256", mem.getValue());
		assertEquals("long", mem.getType());
		// The defaults "128;256" are split at the semicolon into two values.
		assertEquals(Arrays.asList("128", "256"), Arrays.asList(mem.getDefaultValues()));
		// Outer whitespace is trimmed and &amp; is decoded, while the two spaces between b and c
		// stay.
		assertEquals("inner spaces kept", "a & b  c", mem.getDescription());
		assertFalse(mem.isDirty());
		assertNull(again[0].getOptionByName("NET").getDescription());
	}

	@Test
	public void pathMapRulesFromPlatformProjectFolder() throws Exception {
		File root = Files.createTempDirectory("prj").toFile();
		new File(root, "export/dist/usr").mkdirs();
		// A kernel symbols file in export, which the generator maps to and from vmlinux.
		File kernel = new File(root, "export/qemux86-64-vmlinux-symbols-5.10");
		kernel.createNewFile();
		IPeerNode node = node("Type", "wrlinux", "PlatformPrjRoot", root.getPath());
		IPathMapGeneratorService service = ServiceManager.getInstance().getService(node, IPathMapGeneratorService.class);
		String dist = root.getPath() + "/export/dist";

		List<String> rules = new ArrayList<String>();
		// Each rule is flattened to source>destination>protocol, so a missing protocol shows as
		// "null".
		for (IPathMap.PathMapRule rule : service.getPathMap(node)) rules.add(rule.getSource() + ">" + rule.getDestination() + ">" + rule.getProtocol());
		assertEquals("vmlinux>" + kernel.getPath() + ">null", rules.get(0));
		assertEquals(kernel.getPath() + ">vmlinux>target", rules.get(1));
		// The project's export/dist folder is mapped both ways for the root, and /usr/src/debug is
		// mapped into dist.
		assertTrue(rules.toString(), rules.containsAll(Arrays.asList("/>" + dist + "/>null", dist + "/>/>target", "/usr/src/debug>" + dist + "/usr/src/debug>null")));
		// Eight rules in all, of which the assertions above name five.
		assertEquals(8, rules.size());

		assertEquals(2, service.getSourcePathMap(node).length);
		// A wrlinux node without PlatformPrjRoot gets no source path map.
		assertNull("no sysroot without the project folder", service.getSourcePathMap(node("Type", "wrlinux")));
		assertNull("other peer types have no generator", ServiceManager.getInstance().getService(node("Type", "other"), IPathMapGeneratorService.class));
		// Reverse order deletes files before their folders.
		Files.walk(root.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
	}

	@Test
	public void persistenceAddsTypeWrlinux() throws Exception {
		IURIPersistenceService service = ServiceManager.getInstance().getService(IURIPersistenceService.class);
		IPeerNode node = node("Type", "wrlinux");
		service.write(node, null);
		// Persistence stores the node as a file named after the peer id with the .peer extension
		// in the peers folder.
		File file = new File(org.eclipse.tcf.te.runtime.persistence.PersistenceManager.getInstance().getPeersFolder(), node.getPeerId() + ".peer");
		try {
			@SuppressWarnings("unchecked")
			Map<String, Object> stored = (Map<String, Object>)JSON.parseOne(Files.readAllBytes(file.toPath()));
			assertEquals("wrlinux", stored.get("Type"));
			// Besides Type, the stored peer gains the OfflineServices list and
			// SupportsRecentActionHistory, both as strings.
			assertEquals("Processes,ProcessesV1,SysMonitor,FileSystem,PathMap", stored.get("OfflineServices"));
			assertEquals("false", stored.get("SupportsRecentActionHistory"));
		} finally {
			// Deleting in finally keeps a failed assertion from leaving the peer file behind.
			service.delete(node, null);
		}
	}

	@Test
	public void schedulingRulesOfConnectConflict() {
		IPeerNode node = node("Type", "wrlinux");
		IStepperService service = ServiceManager.getInstance().getService(node, IStepperService.class);
		ISchedulingRule connect = service.getSchedulingRule(node, "connect");
		// A connect conflicts with another connect, with connectionRecovering and with an unlisted
		// operation on the same node.
		assertTrue(connect.isConflicting(service.getSchedulingRule(node, "connect")));
		assertTrue(connect.isConflicting(service.getSchedulingRule(node, "connectionRecovering")));
		assertTrue(connect.isConflicting(service.getSchedulingRule(node, "other")));
		// Disconnect and connectionLost can run alongside a connect.
		assertFalse(connect.isConflicting(service.getSchedulingRule(node, "disconnect")));
		assertFalse(service.getSchedulingRule(node, "connectionLost").isConflicting(connect));
		// Two unlisted operations do not conflict with each other, only with a connect.
		assertFalse(service.getSchedulingRule(node, "other").isConflicting(service.getSchedulingRule(node, "other")));
		// Nodes with different ids never conflict.
		assertFalse("other nodes do not conflict", connect.isConflicting(service.getSchedulingRule(node("Type", "wrlinux"), "connect")));
	}

	@Test
	public void connectRefusedByTheLicenceCheck() throws Exception {
		IPeerNode node = node("Type", "wrlinux", IPeer.ATTR_IP_HOST, "localhost", IPeer.ATTR_IP_PORT, "1");
		// The connect is refused by the licence check before any connection is made to port 1.
		IStatus status = await(cb -> node.changeConnectState(11, cb, null));
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertTrue(status.getMessage(), status.getMessage().startsWith("No licence for feature"));
		// The connect state is still 1 after the refusal.
		assertEquals(1, node.getConnectState());
	}
}
