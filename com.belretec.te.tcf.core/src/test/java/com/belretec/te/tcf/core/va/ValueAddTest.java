/*
 * Starts a real agent process, configures a "wrlinux" peer that points at it, and checks what the
 * value-add writes to the peer's log: its listening address, the ping and hostfs settings, and a
 * final "Quit" after the channel manager shuts the peer down. A second test builds launcher
 * command lines for a "wrlinux" peer and for a peer of another type and compares their arguments.
 * Every helper that waits polls through waitFor. Channel and launcher calls are run on the TCF
 * dispatch thread through Protocol.
 */
package com.belretec.te.tcf.core.va;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belretec.te.tests.OsgiRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.tcf.protocol.IChannel;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.callback.Callback;
import org.eclipse.tcf.te.runtime.persistence.interfaces.IURIPersistenceService;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.tcf.core.Tcf;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IPeerModelLookupService;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IPeerModelRefreshService;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;
import org.eclipse.tcf.te.tcf.log.core.manager.LogManager;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The value-add registered for WR Linux peers, started by the channel manager before a channel opens.
 */
@RunWith(OsgiRunner.class)
public class ValueAddTest {

	/**
	 * Polls at most 300 times with 100 ms sleeps, about 30 seconds, and returns quietly on
	 * timeout, so the caller's assertions report a state that never came.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) Thread.sleep(100);
	}

	/** A configured connection (a peer file) of the type, read into the peer model. */
	static IPeer peer(String id, String type, String... more) throws Exception {
		Map<String, Object> attrs = new LinkedHashMap<String, Object>();
		attrs.put(IPeer.ATTR_ID, id);
		attrs.put(IPeer.ATTR_NAME, id);
		attrs.put("Type", type);
		// The varargs are read as key, value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < more.length; i += 2) attrs.put(more[i], more[i + 1]);
		// A null URI leaves the file location to the persistence service; the refresh below is
		// what makes the model read the new file.
		ServiceManager.getInstance().getService(IURIPersistenceService.class).write(attrs, null);
		Callback done = new Callback();
		ModelManager.getPeerModel().getService(IPeerModelRefreshService.class).refresh(done);
		waitFor(done.getDoneConditionTester(null));
		return ModelManager.getPeerModel().getService(IPeerModelLookupService.class).lkupPeerModelById(id).getPeer();
	}

	@Test
	public void channelToWRLinuxPeerStartsValueAddThatQuitsOnShutdown() throws Exception {
		String workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString(); // exposed over hostfs while resources runs
		// Port 0 lets the system choose a free port, so the real port has to be read from the
		// agent's output.
		Process target = new ProcessBuilder(System.getenv("WIND_HOME") + "/bin/shd_agent", "-sTCP:localhost:0", "-S").start();
		String line = new BufferedReader(new InputStreamReader(target.getInputStream())).readLine();
		// The first output line carries the port as "Port":"1534"; the regex keeps only the
		// digits, 1534. A line without that pattern is passed through unchanged. The distinct
		// values 4 and 9 let the log assertions tell the timeout mapping from the period mapping.
		final IPeer peer = peer("va-target", "wrlinux", "TransportName", "TCP", "Host", "localhost",
				"Port", line.replaceAll(".*\"Port\":\"(\\d+)\".*", "$1"), "pingTimeout", "4", "pingInterval", "9");
		final File log = LogManager.getInstance().getLogDir().append(LogManager.getInstance().getLogName(peer)).toFile();
		// Deleting the log first means the assertions only see text written during this run.
		log.delete();
		try {
			// Lambdas cannot assign locals, so the callback stores the error at index 0 and the
			// channel at index 1.
			final Object[] result = new Object[2];
			Protocol.invokeLater(() -> Tcf.getChannelManager().openChannel(peer, null, (error, channel) -> {
				result[0] = error;
				result[1] = channel;
			}));
			waitFor(() -> result[0] != null || result[1] != null);
			assertEquals(null, result[0]);
			assertEquals(IChannel.STATE_OPEN, ((IChannel)result[1]).getState());

			String text = new String(Files.readAllBytes(log.toPath()));
			assertTrue(text, text.contains("Listening on TCP:localhost:"));
			assertTrue(text, text.contains("WIND_TARGET_PING_TIMEOUT=4") && text.contains("WIND_TARGET_PING_PERIOD=9"));
			// Matching the trailing slash and the newline pins the whole root path value, not just
			// a prefix of it.
			assertTrue(text, text.contains("HOSTFS_MOUNTPOINT=ws") && text.contains("HOSTFS_ROOTPATH=" + workspace + "/\n"));
		} finally {
			// Shutting down in finally lets the value-add quit even after a failed assertion; the
			// wait treats an unreadable or absent log as not yet quit.
			Protocol.invokeLater(() -> Tcf.getChannelManager().shutdown(peer));
			waitFor(() -> {
				try {
					return new String(Files.readAllBytes(log.toPath())).contains("Quit");
				} catch (Exception e) {
					return false;
				}
			});
			target.destroy();
		}
		// Checked after the agent is destroyed: nothing may be logged after the "Quit" line.
		assertTrue(new String(Files.readAllBytes(log.toPath())).endsWith("Quit\n"));
	}

	@Test
	public void launcherArgumentsTakeTheTypesConfigurationElseTheGenericOne() throws Exception {
		// Different verbosity values show whether the per-type configuration passes the setting
		// on.
		final IPeer wrlinux = peer("va-args-wrlinux", "wrlinux", "launcher.log.verbosity", "3");
		final IPeer other = peer("va-args-other", "other", "launcher.log.verbosity", "0");
		final List<String> wrlinuxArgs = new ArrayList<String>();
		final List<String> otherArgs = new ArrayList<String>();
		final Exception[] error = new Exception[1];
		// Exceptions cannot leave the Runnable, so they are carried out in error[0] and asserted
		// after the call returns.
		Protocol.invokeAndWait(() -> {
			try {
				new ValueAddLauncher(wrlinux.getID(), new Path("x"), "va").addCommandLineParameters(wrlinuxArgs);
				new ValueAddLauncher(other.getID(), new Path("x"), "va").addCommandLineParameters(otherArgs);
			} catch (Exception e) {
				error[0] = e;
			}
		});
		assertEquals(null, error[0]);
		// The expected argument order is log directory, log name, configuration path, then
		// verbosity; the other type's peer gets no fourth argument.
		assertEquals(LogManager.getInstance().getLogDir().toString(), wrlinuxArgs.get(0));
		assertEquals(LogManager.getInstance().getLogName(wrlinux), wrlinuxArgs.get(1));
		assertTrue(wrlinuxArgs.get(2).endsWith("/valueadd/WRValueAddConfig-wrlinux"));
		assertEquals("3", wrlinuxArgs.get(3));
		assertTrue(otherArgs.get(2).endsWith("/valueadd/WRValueAddConfig-generic"));
		assertEquals(3, otherArgs.size());
	}
}
