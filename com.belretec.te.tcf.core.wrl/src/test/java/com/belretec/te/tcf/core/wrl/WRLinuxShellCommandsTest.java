/*
 * Persists two wrlinux peers, registers an IApplicationContext service and runs a workbench on its
 * own thread, then types shell command lines through ShellConsoleFactory.execute and checks the
 * single status each one reports. The application context must be registered before the workbench
 * starts, because the workbench reads its arguments from it. wr1 serves the connect test and wr2
 * the path map test, so the two tests do not share connection state.
 */
package com.belretec.te.tcf.core.wrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belretec.shell.core.console.ShellConsoleFactory;
import com.belretec.te.tcf.core.utils.PathUtils;
import com.belretec.te.tests.OsgiRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.tcf.te.runtime.persistence.interfaces.IURIPersistenceService;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IPeerModelRefreshService;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The shell commands on WR Linux connections, typed while a workbench runs: connect ends at the
 * refused licence, path map listing drops the generated rules unless -autogen is given.
 */
@RunWith(OsgiRunner.class)
public class WRLinuxShellCommandsTest {
	static Thread ui;

	@BeforeClass
	public static void setUp() throws Exception {
		// Both peers point at TCP port 1 on 127.0.0.1.
		for (String name : new String[] { "wr1", "wr2" }) {
			Map<String, String> peer = new HashMap<String, String>();
			peer.put("ID", name);
			peer.put("Name", name);
			peer.put("Type", "wrlinux");
			peer.put("TransportName", "TCP");
			peer.put("Host", "127.0.0.1");
			peer.put("Port", "1");
			ServiceManager.getInstance().getService(IURIPersistenceService.class).write(peer, null);
		}
		// Refreshes without a callback so that the model loads the two peers written above.
		ModelManager.getPeerModel().getService(IPeerModelRefreshService.class).refresh(null);
		// The workbench reads its arguments from the running application: there is none here
		FrameworkUtil.getBundle(WRLinuxShellCommandsTest.class).getBundleContext().registerService(IApplicationContext.class, new IApplicationContext() {
			// An APPLICATION_ARGS entry with an empty array gives the workbench no command line
			// arguments.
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
		ui = new Thread(() -> {
			// The display is created on this thread, which makes it the UI thread.
			// createAndRunWorkbench blocks until the workbench closes, and the display is then
			// disposed on the same thread.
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
		// Polls for at most 600 × 100 ms, about 60 seconds, and simply stops waiting without
		// failing if the workbench never starts.
		for (int i = 0; i < 600 && !PlatformUI.isWorkbenchRunning(); i++) Thread.sleep(100);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// The workbench must be closed on the UI thread, hence syncExec; join then waits up to 30
		// seconds for that thread to end.
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> PlatformUI.getWorkbench().close());
		ui.join(30000);
	}

	static IStatus run(String line) throws Exception {
		LinkedBlockingQueue<IStatus> reported = new LinkedBlockingQueue<IStatus>();
		ShellConsoleFactory.execute(line, reported::add);
		// Waits up to 30 seconds for the first status and returns null if none comes.
		IStatus status = reported.poll(30, TimeUnit.SECONDS);
		// A second status arriving within 500 ms fails the test, so every command must report
		// exactly once.
		assertEquals(line + ": reported once", null, reported.poll(500, TimeUnit.MILLISECONDS));
		return status;
	}

	@Test
	public void connectEndsAtRefusedLicence() throws Exception {
		IStatus status = run("connection connect wr1");
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertTrue(status.getMessage(), status.getMessage().startsWith("No licence for feature"));
		// After the refused connect, the list shows wr1 with "[null]" and DISCONNECTED.
		assertTrue(run("connection list").getMessage().contains("wr1 [null] - DISCONNECTED\n"));
	}

	@Test
	public void listsGeneratedPathMapsOnlyWithAutogen() throws Exception {
		assertTrue(run("pathmap add wr2 -src /a -dst /b").isOK());
		// A plain listing holds only the user rule, printed with quoted source and destination.
		assertEquals("-src \"/a\" -dst \"/b\"\n", run("pathmap list wr2").getMessage());
		String all = run("pathmap list wr2 -autogen").getMessage();
		// With -autogen, the user rule comes first and is followed by the generated rule mapping
		// /root/workspace/ to the workspace path with a trailing separator.
		assertTrue(all, all.startsWith("-src \"/a\" -dst \"/b\"\n-src \"/root/workspace/\" -dst \"" + PathUtils.getWorkspacePath().addTrailingSeparator() + "\"\n"));
	}
}
