/*
 * Sets up four log sources: a persisted connection, a TCF log entry for it, the output file of a
 * shd agent started with logging enabled, and a saved remote launch configuration. It then creates
 * every provider registered on the logProviders extension point and gathers the file names of
 * their log locations. Exactly two providers are required, and their locations must include all
 * four names plus a networkConfig_ file in the system temp folder. After each provider is told its
 * temporary files expired, the network file must be gone while the agent output remains.
 */
package com.belretec.te.tcf.ui.wrl.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belretec.runtime.feedback.AbstractLogProvider;
import com.belretec.te.tcf.core.shd.ShdAgentManager;
import com.belretec.te.tests.OsgiRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.tcf.core.TransientPeer;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.callback.Callback;
import org.eclipse.tcf.te.runtime.model.factory.Factory;
import org.eclipse.tcf.te.runtime.persistence.interfaces.IURIPersistenceService;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;
import org.eclipse.tcf.te.tcf.log.core.manager.LogManager;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The log providers registered on com.belretec.runtime.logProviders (core and WR Linux UI), as a feedback tool
 * calls them.
 */
@RunWith(OsgiRunner.class)
public class LogProvidersTest {

	@Test
	public void providersGiveTheLogFilesAndRemoveOnlyTheirTemporaryOnes() throws Exception {
		// Input: a connection, its TCF log, the output of an agent launched with logging, a launch configuration
		Map<String, Object> attrs = new LinkedHashMap<String, Object>();
		attrs.put(IPeer.ATTR_ID, "logs-test");
		attrs.put(IPeer.ATTR_NAME, "Logs test");
		// Persisting these attributes is expected to yield the file "logs-test.peer", and the log
		// entry below, for a peer with the same ID, to yield "logs-test.log".
		ServiceManager.getInstance().getService(IURIPersistenceService.class).write(attrs, null);
		LogManager.getInstance().log(new TransientPeer(new HashMap<String, String>(Map.of("ID", "logs-test"))), "test entry");
		Map<String, String> props = new HashMap<String, String>(Map.of("ID", "logs-agent", "Name", "Logs agent", "agent.log.enable", "true"));
		final IPeerNode node = Factory.getInstance().newInstance(IPeerNode.class, new Object[] { ModelManager.getPeerModel(), new TransientPeer(props) });
		// The agent node's name "Logs agent" appears with its space as an underscore:
		// Output_ShdAgent_Logs_agent.log.
		File output = Platform.getStateLocation(Platform.getBundle("com.belretec.te.tcf.core")).append(".logs/Output_ShdAgent_Logs_agent.log").toFile();
		File[] old = output.getParentFile().listFiles(); // the folder is made anew
		// The files are deleted first, because File.delete fails on a folder that is not empty;
		// afterwards the wait below can only see a file written by this run.
		for (File file : old != null ? old : new File[0]) file.delete();
		output.getParentFile().delete();
		// Agent start and stop run on the TCF dispatch thread through Protocol.invokeLater.
		Protocol.invokeLater(() -> ShdAgentManager.getInstance().startAgent(node, new Callback(), null));
		// Waits up to 300 times 100 ms, that is 30 seconds, for the output file; on timeout the
		// test goes on, and the read below fails.
		for (int i = 0; i < 300 && !output.isFile(); i++) Thread.sleep(100);
		Protocol.invokeLater(() -> ShdAgentManager.getInstance().stopAgent(node, new Callback(), null));
		// The saved configuration is expected to appear as logs-test.launch.
		DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType("org.eclipse.cdt.launch.remoteApplicationLaunchType").newInstance(null, "logs-test").doSave();

		List<String> files = new ArrayList<String>();
		List<AbstractLogProvider> providers = new ArrayList<AbstractLogProvider>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("com.belretec.runtime.logProviders")) {
			AbstractLogProvider provider = (AbstractLogProvider)element.createExecutableExtension("class");
			providers.add(provider);
			// Only file names are kept, so the checks below ignore the folders.
			for (IPath path : provider.getLogLocations()) files.add(path.toFile().getName());
		}
		assertEquals(2, providers.size());
		assertTrue(files.toString(), files.containsAll(List.of("logs-test.peer", "logs-test.log", "Output_ShdAgent_Logs_agent.log", "logs-test.launch")));
		File network = null;
		for (String name : files) {
			// The network file is found by name in java.io.tmpdir. If several names match, the
			// last wins; if none does, network stays null and the next line fails.
			if (name.startsWith("networkConfig_")) network = new File(System.getProperty("java.io.tmpdir"), name);
		}
		assertTrue(new String(Files.readAllBytes(network.toPath())).startsWith("InetAddress.getLocalHost():"));
		assertTrue(new String(Files.readAllBytes(output.toPath())).contains("Server-Properties:"));

		// Each provider is notified in turn; the temporary network file must be removed while the
		// agent's own output is kept.
		for (AbstractLogProvider provider : providers) provider.notifyTempFilesExpired();
		assertFalse(network.exists());
		assertTrue(output.exists());
	}
}
