/*
 * Starts an shd_agent process from the WIND_HOME install on a loopback port. It persists three
 * peers: board1 on the agent's port, and board2 and board3 on port 1. A workbench runs on its own
 * thread so the shell commands execute with a UI present. Each test hands a command line to
 * ShellConsoleFactory.execute and collects the reported statuses; ok and error require exactly
 * one, with the expected severity. The tests share the peers and the workbench, and several change
 * them: the active connection, board1's connection state, the removal of board3 and the pathmaps
 * of board2.
 */
package com.belretec.te.tcf.core.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belretec.shell.core.console.ShellConsoleFactory;
import com.belretec.te.tests.OsgiRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.tcf.protocol.JSON;
import org.eclipse.tcf.te.runtime.persistence.PersistenceManager;
import org.eclipse.tcf.te.runtime.persistence.interfaces.IURIPersistenceService;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IPeerModelLookupService;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IPeerModelRefreshService;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IOConsole;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The shell commands as plugin.xml registers them, typed as command lines while a workbench runs,
 * on connections persisted as peers: "board1" reaches a stand-in agent on loopback, "board2" and
 * "board3" reach nothing.
 */
@RunWith(OsgiRunner.class)
public class ShellCommandsTest {
	static Thread ui;
	static Process agent;

	@BeforeClass
	public static void setUp() throws Exception {
		// Port 0 lets the system choose a free port. The agent's first output line contains a JSON
		// object that carries the port it actually bound.
		agent = new ProcessBuilder(System.getenv("WIND_HOME") + "/bin/shd_agent", "-sTCP:127.0.0.1:0", "-S").start();
		String line = new BufferedReader(new InputStreamReader(agent.getInputStream())).readLine();
		@SuppressWarnings("unchecked")
		Map<String, String> server = (Map<String, String>)JSON.parseOne(line.substring(line.indexOf('{')).getBytes(StandardCharsets.UTF_8));
		addPeer("board1", server.get("Port"));
		// board2 and board3 share port 1, and the tests expect connecting to board2 to fail.
		addPeer("board2", "1");
		addPeer("board3", "1");
		// The workbench reads its arguments from the running application: there is none here
		FrameworkUtil.getBundle(ShellCommandsTest.class).getBundleContext().registerService(IApplicationContext.class, new IApplicationContext() {
			@Override public Map<String, String[]> getArguments() { return Map.of(APPLICATION_ARGS, new String[0]); }
			@Override public void applicationRunning() { }
			@Override public String getBrandingApplication() { return null; }
			@Override public String getBrandingName() { return null; }
			@Override public String getBrandingDescription() { return null; }
			@Override public String getBrandingId() { return null; }
			@Override public String getBrandingProperty(String key) { return null; }
			@Override public Bundle getBrandingBundle() { return null; }
			@Override public void setResult(Object result, IApplication application) { }
		}, null);
		// Creating the Display on this thread makes it the UI thread. createAndRunWorkbench blocks
		// until the workbench closes, and only then is the display disposed.
		ui = new Thread(() -> {
			Display display = new Display();
			PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				@Override
				public String getInitialWindowPerspectiveId() {
					return "org.eclipse.ui.resourcePerspective";
				}
			});
			display.dispose();
		});
		ui.start();
		// Polls at most 600 times 100 ms, about 60 s. It does not fail on timeout; the tests that
		// need the workbench would fail instead.
		for (int i = 0; i < 600 && !PlatformUI.isWorkbenchRunning(); i++) Thread.sleep(100);
	}

	static void addPeer(String name, String port) throws Exception {
		Map<String, String> peer = new HashMap<String, String>();
		peer.put("ID", name);
		peer.put("Name", name);
		peer.put("TransportName", "TCP");
		peer.put("Host", "127.0.0.1");
		peer.put("Port", port);
		// write persists the attribute map as a peer, and refresh makes the locator model load it,
		// so lookups by ID find it right away.
		ServiceManager.getInstance().<IURIPersistenceService>getService(IURIPersistenceService.class).write(peer, null);
		ModelManager.getPeerModel().getService(IPeerModelRefreshService.class).refresh(null);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// close must run on the display thread. The join then waits up to 30 s for the UI thread
		// to leave the workbench and dispose the display.
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> PlatformUI.getWorkbench().close());
		ui.join(30000);
		agent.destroy();
	}

	/** Runs the line and returns the statuses reported within the command's time (normally one). */
	static List<IStatus> run(String line) throws Exception {
		LinkedBlockingQueue<IStatus> reported = new LinkedBlockingQueue<IStatus>();
		ShellConsoleFactory.execute(line, reported::add);
		List<IStatus> result = new ArrayList<IStatus>();
		// If no status arrives within 30 s, null is added, so ok and error still see one entry and
		// fail on it.
		result.add(reported.poll(30, TimeUnit.SECONDS));
		// A second status within 500 ms is kept, so ok and error can detect a command that
		// reported twice.
		IStatus again = reported.poll(500, TimeUnit.MILLISECONDS);
		if (again != null) result.add(again);
		return result;
	}

	static String ok(String line) throws Exception {
		List<IStatus> result = run(line);
		assertEquals(line + ": " + result, 1, result.size());
		assertTrue(line + ": " + result.get(0), result.get(0).isOK());
		return result.get(0).getMessage();
	}

	static void error(String line, String message) throws Exception {
		List<IStatus> result = run(line);
		assertEquals(line + ": reported once", 1, result.size());
		assertEquals(line, IStatus.ERROR, result.get(0).getSeverity());
		// A prefix match allows detail after the fixed text, for example the cause after "Cannot
		// connect to board2: ".
		assertTrue(line + ": " + result.get(0).getMessage(), result.get(0).getMessage().startsWith(message));
	}

	@Test
	public void consoleRunsTypedLine() throws Exception {
		IOConsole[] console = new IOConsole[1];
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(() -> {
			new ShellConsoleFactory().openConsole();
			IConsole[] all = ConsolePlugin.getDefault().getConsoleManager().getConsoles();
			// The console just opened is taken to be the last one in the manager's list; the
			// appended line acts as typed input.
			console[0] = (IOConsole)all[all.length - 1];
			console[0].getInputStream().appendData("connection lst board1\n");
		});
		String[] text = { "" };
		// Reads the console text on the display thread up to 100 times at 100 ms, until the
		// command list header appears.
		for (int i = 0; i < 100 && !text[0].contains("Commands:"); i++) {
			Thread.sleep(100);
			display.syncExec(() -> text[0] = documentText(console[0]));
		}
		// The misspelled subcommand is echoed with the full line, followed by the command list,
		// which starts with "connection list".
		assertTrue(text[0], text[0].contains("Unknown command: connection lst board1\nCommands:\n  connection list\n"));
	}

	/** The console's text; its document class is not wired to this bundle, so it is read reflectively. */
	static String documentText(IOConsole console) {
		try {
			// getDocument and get are found by name at run time, so no document type needs to be
			// visible to this bundle.
			Object document = IOConsole.class.getMethod("getDocument").invoke(console);
			return (String)document.getClass().getMethod("get").invoke(document);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void listsConnections() throws Exception {
		String list = ok("connection list");
		// Each connection is listed as "name [null] - STATE" on its own line.
		assertTrue(list, list.contains("board1 [null] - DISCONNECTED\n"));
		assertTrue(list, list.contains("board2 [null] - DISCONNECTED\n"));
	}

	@Test
	public void setsAndGetsActiveConnection() throws Exception {
		// "Board2" selects board2, so lookup by name ignores case; setactive reports an empty
		// message.
		assertEquals("", ok("connection setactive Board2"));
		assertEquals("board2 [null] - DISCONNECTED\n", ok("connection getactive"));
		assertEquals("", ok("connection setactive board1"));
		assertTrue(ok("connection getactive").startsWith("board1 [null]"));
	}

	@Test
	public void connectsAndDisconnects() throws Exception {
		assertEquals("", ok("connection connect board1"));
		assertTrue(ok("connection list").contains("board1 [null] - CONNECTED\n"));
		// Connecting a connection that is already connected is an error, as is disconnecting one
		// that is already disconnected below.
		error("connection connect board1", "This connection cannot be connected.");
		assertEquals("", ok("connection disconnect board1"));
		assertTrue(ok("connection list").contains("board1 [null] - DISCONNECTED\n"));
		error("connection disconnect board1", "This connection cannot be disconnected.");
		error("connection connect board2", "Cannot connect to board2: ");
	}

	@Test
	public void removesConnection() throws Exception {
		// The node is kept before removal, so that afterwards its deleted flag and the missing
		// "board3.peer" file can be checked on it.
		IPeerNode board3 = ModelManager.getPeerModel().getService(IPeerModelLookupService.class).lkupPeerModelById("board3");
		assertEquals("", ok("connection remove board3"));
		assertNull(ModelManager.getPeerModel().getService(IPeerModelLookupService.class).lkupPeerModelById("board3"));
		assertTrue(board3.getBooleanProperty("isDeleted"));
		assertFalse(new File(PersistenceManager.getInstance().getPeersFolder(), "board3.peer").exists());
	}

	@Test
	public void addsListsAndRemovesPathMaps() throws Exception {
		assertEquals("", ok("pathmap add board2 -src /a -dst /b"));
		// The quotes keep "/c d" as one value. The list shows one line per pathmap, in the order
		// added, with both paths quoted.
		assertEquals("", ok("pathmap add board2 -src /a -dst \"/c d\""));
		assertEquals("-src \"/a\" -dst \"/b\"\n-src \"/a\" -dst \"/c d\"\n", ok("pathmap list board2 -autogen"));
		// A remove whose options match no pathmap is an error, while remove with no options clears
		// all the pathmaps of the connection.
		error("pathmap remove board2 -dst /x", "Given pathmap does not exist.");
		assertEquals("", ok("pathmap remove board2 -src /a -dst \"/c d\""));
		assertEquals("-src \"/a\" -dst \"/b\"\n", ok("pathmap list board2"));
		assertEquals("", ok("pathmap remove board2"));
		assertEquals("", ok("pathmap list board2"));
	}

	@Test
	public void unknownNameIsReportedOnceByEveryCommand() throws Exception {
		for (String line : new String[] { "connection setactive x", "connection connect x", "connection disconnect x", "connection remove x",
				"pathmap add x -src /a -dst /b", "pathmap list x", "pathmap remove x" }) {
			// error requires exactly one status, so each command must report the unknown name only
			// once.
			error(line, "A connection with this name does not exist.");
		}
	}

	@Test
	public void commandLineErrors() throws Exception {
		// Parse errors come back as ERROR statuses whose text names the missing or unexpected item
		// in its declared form.
		error("connection connect", "Missing required parameter <connection_name>");
		error("pathmap add board2 -src /a", "Missing required parameter -dst <dst path>");
		error("pathmap add board2 -src", "Missing value for option -src <src path>");
		error("connection list board2", "Unexpected argument: board2");
		error("connection lst", "Unknown command: connection lst");
	}
}
