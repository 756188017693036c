/*
 * Drives the WR Linux launch handlers and their companions against one persisted connection, made
 * the default context, and one C project named "app". Class setup writes the connection and
 * refreshes the peer model to find its node. It then builds the project with a .wrproject file and
 * an executable shell script bin/app. Before each test, launch configurations are deleted, and the
 * two launch preferences and the node's RemoteServices are cleared. Each handler is subclassed so
 * that opening the launch dialog only records the configuration and mode; execute() returns that
 * configuration for the tests to inspect.
 */
package com.belretec.te.tcf.ui.wrl.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belretec.te.tcf.ui.wrl.activator.UIPlugin;
import com.belretec.te.tcf.ui.wrl.prefs.WRLinuxLaunchPrefPage;
import com.belretec.te.tests.OsgiRunner;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.TestExpression;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IStreamMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.tcf.te.runtime.persistence.history.HistoryManager;
import org.eclipse.tcf.te.runtime.persistence.interfaces.IURIPersistenceService;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.tcf.core.peers.Peer;
import org.eclipse.tcf.te.tcf.launch.cdt.interfaces.IRemoteTEConfigurationConstants;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IDefaultContextService;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IPeerModelRefreshService;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;
import org.eclipse.tcf.te.tcf.processes.core.model.interfaces.IProcessContextNode;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The run, debug, attach and postmortem handlers, the launch configuration listener, the launch
 * delegates' history, the launch preference page and the property tester, with a WR Linux
 * connection (default context) and a project whose build target "app" is bin/app.
 */
@RunWith(OsgiRunner.class)
public class LaunchHandlersTest {
	/**
	 * Launch configuration type expected for run and debug configurations; the debug test also
	 * counts the configurations of this type.
	 */
	private static final String REMOTE = "org.eclipse.cdt.launch.remoteApplicationLaunchType";
	/**
	 * Platform project root written on the connection; the expected gdb path is built from it,
	 * giving "/opt/wrl-platform/scripts/gdb.sh". It is only compared as text, so it need not
	 * exist.
	 */
	private static final String ROOT = "/opt/wrl-platform";
	/**
	 * Set once by the class setup and shared by every test: the connection's node, the workspace
	 * project and the absolute file path of bin/app.
	 */
	private static IPeerNode node;
	private static IProject project;
	private static String app;
	/**
	 * Set by opened() from the overridden dialog method, and cleared by execute() before each
	 * handler run.
	 */
	private ILaunchConfiguration opened;
	private String openedMode;

	@BeforeClass
	public static void setUpConnectionAndProject() throws Exception {
		Map<String, String> attrs = new HashMap<String, String>();
		attrs.put("ID", "wrl-handlers-test");
		attrs.put("Name", "Board");
		attrs.put("Type", "wrlinux");
		attrs.put("TransportName", "TCP");
		attrs.put("Host", "127.0.0.1");
		attrs.put("Port", "1534");
		attrs.put("PlatformPrjRoot", ROOT);
		// The connection is persisted first and the model refreshed, so that getPeerNodes lists
		// it; if it is not found, node stays null and later calls on it fail.
		ServiceManager.getInstance().<IURIPersistenceService>getService(IURIPersistenceService.class).write(new Peer(attrs), null);
		ModelManager.getPeerModel().getService(IPeerModelRefreshService.class).refresh(null);
		for (IPeerNode n : ModelManager.getPeerModel().getPeerNodes()) if ("wrl-handlers-test".equals(n.getPeerId())) node = n;
		ServiceManager.getInstance().getService(IDefaultContextService.class).setDefaultContext(node);

		project = ResourcesPlugin.getWorkspace().getRoot().getProject("app");
		// A project left from an earlier run is deleted, because creating a project that already
		// exists fails.
		if (project.exists()) project.delete(true, null);
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { "org.eclipse.cdt.core.cnature" });
		project.setDescription(description, null);
		// The .wrproject maps the build target "app" to bin/app, which the handlers are expected
		// to resolve into the program path.
		project.getFile(".wrproject").create(new ByteArrayInputStream("target.app=bin/app\n".getBytes()), true, null);
		project.getFolder("bin").create(true, true, null);
		IFile bin = project.getFile("bin/app");
		bin.create(new ByteArrayInputStream("#!/bin/sh\necho hello\n".getBytes()), true, null);
		// The script must be executable so that the history test's real launch can run it and read
		// "hello" from its output.
		bin.getLocation().toFile().setExecutable(true);
		// Absolute local path; this is the value expected as PROGRAM_NAME.
		app = bin.getLocation().toString();
	}

	@AfterClass
	public static void removeConnection() throws Exception {
		// Removing the persisted connection and refreshing drops the node from the model. The
		// project stays in the workspace, and the next class setup deletes it.
		ServiceManager.getInstance().<IURIPersistenceService>getService(IURIPersistenceService.class).delete(node, null);
		ModelManager.getPeerModel().getService(IPeerModelRefreshService.class).refresh(null);
	}

	/**
	 * Tests depend on this state. The debug test counts exactly one remote configuration, the
	 * history test expects the handler to choose only among its own configurations, and the
	 * property tester starts without RemoteServices.
	 */
	@Before
	public void clean() throws Exception {
		for (ILaunchConfiguration lc : manager().getLaunchConfigurations()) lc.delete();
		prefs().setValue("wrlaunch.wrl.nonstopmode", false);
		prefs().setValue("wrlaunch.wrl.followforkmode", false);
		node.setProperty("RemoteServices", null);
	}

	@Test
	public void runWritesTheRemoteApplicationConfiguration() throws Exception {
		ILaunchConfiguration lc = execute(new RunApplicationHandler() {
			@Override
			protected void openLaunchConfigurationDialog(Shell shell, ILaunchConfiguration c, String mode) {
				opened(c, mode);
			}
		}, project);
		assertEquals("run", openedMode);
		assertEquals(REMOTE, lc.getType().getIdentifier());
		// The name carries the connection name "Board" in parentheses.
		assertEquals("WR Linux app - app (Board)", lc.getName());
		assertEquals("wrl-handlers-test", lc.getAttribute(IRemoteTEConfigurationConstants.ATTR_REMOTE_CONNECTION, ""));
		assertEquals("app", lc.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", ""));
		assertEquals(app, lc.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", ""));
		// the path map of a WR Linux peer maps the workspace to /root/workspace/ on the target
		assertEquals("/root/workspace/app/bin/app", lc.getAttribute(IRemoteTEConfigurationConstants.ATTR_REMOTE_PATH, ""));
		assertEquals("remote", lc.getAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", ""));
		// Port 2345 is expected although the connection's port is 1534, so it is not taken from
		// the connection.
		assertEquals("2345", lc.getAttribute(IRemoteTEConfigurationConstants.ATTR_GDBSERVER_PORT, ""));
		// gdb of the platform project root (the same place ProcessSelectionDialog asks for its version)
		assertEquals(ROOT + "/scripts/gdb.sh", lc.getAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", ""));
		assertEquals("org.eclipse.tcf.te.remotecdt.run", lc.getPreferredDelegate(Collections.singleton("run")).getId());
	}

	/**
	 * Running the debug handler on the project and then on a binary of that project must return
	 * the same configuration, and only one remote configuration may exist afterwards.
	 */
	@Test
	public void debugOfABinaryReusesTheConfigurationOfItsProject() throws Exception {
		AbstractHandler debug = new DebugApplicationHandler() {
			@Override
			protected void openLaunchConfigurationDialog(Shell shell, ILaunchConfiguration c, String mode) {
				opened(c, mode);
			}
		};
		ILaunchConfiguration first = execute(debug, project);
		final ICProject cproject = () -> project;
		// The binary answers only its resource, the file bin/app, and its C project, whose project
		// is the test project.
		IBinary binary = new IBinary() {
			@Override
			public IResource getResource() {
				return project.getFile("bin/app");
			}

			@Override
			public ICProject getCProject() {
				return cproject;
			}
		};
		assertEquals(first, execute(debug, binary));
		assertEquals("debug", openedMode);
		assertEquals(app, opened.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", ""));
		// Debug mode must also set stop at main.
		assertTrue(opened.getAttribute("org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN", false));
		assertEquals("org.eclipse.tcf.te.remotecdt.debug", opened.getPreferredDelegate(Collections.singleton("debug")).getId());
		assertEquals(1, manager().getLaunchConfigurations(manager().getLaunchConfigurationType(REMOTE)).length);
	}

	/**
	 * A UI timer polls every 200 ms for the process selection dialog that the handler opens, and
	 * answers it while the handler waits on that dialog.
	 */
	@Test
	public void attachTakesTheProcessChosenInTheDialog() throws Exception {
		final long pid = ProcessHandle.current().pid();
		final Display display = Display.getDefault();
		display.timerExec(200, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					// The shell's data holds its JFace window. The dialog is used only once it has
					// finished refreshing its process list; until then the timer tries again.
					if (shell.getData() instanceof ProcessSelectionDialog && !((ProcessSelectionDialog)shell.getData()).fRefreshing) {
						ProcessSelectionDialog dlg = (ProcessSelectionDialog)shell.getData();
						// Only the process whose PID matches this test JVM's is selected; if none
						// matches, the selection is left as it is.
						for (IProcessContextNode p : org.eclipse.tcf.te.tcf.processes.core.model.ModelManager.getRuntimeModel(node).getProcesses()) {
							if (p.getSysMonitorContext().getPID() == pid) dlg.fViewer.setSelection(new StructuredSelection(p));
						}
						// the choice made for this process wins over the preference (false)
						dlg.fNonStopModeCheckbox.setSelection(true);
						// Pressing the dialog's CLIENT_ID button ends it, and returning stops the
						// polling.
						dlg.buttonPressed(IDialogConstants.CLIENT_ID);
						return;
					}
				}
				// There is no limit: the timer reschedules itself until a matching dialog appears.
				display.timerExec(200, this);
			}
		});
		ILaunchConfiguration lc = execute(new AttachApplicationHandler() {
			@Override
			protected void openLaunchConfigurationDialog(Shell shell, ILaunchConfiguration c, String mode) {
				opened(c, mode);
			}
		}, project);
		assertEquals("org.eclipse.cdt.launch.attachLaunchType", lc.getType().getIdentifier());
		// The PID is stored as decimal text.
		assertEquals(Long.toString(pid), lc.getAttribute(IRemoteTEConfigurationConstants.ATTR_REMOTE_PID, ""));
		assertEquals("remote_attach", lc.getAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", ""));
		// This is true although clean() stored false for the non-stop preference.
		assertTrue(lc.getAttribute("org.eclipse.cdt.dsf.gdb.NON_STOP", false));
		assertEquals("wrl-handlers-test", lc.getAttribute(IRemoteTEConfigurationConstants.ATTR_REMOTE_CONNECTION, ""));
		assertEquals("org.eclipse.tcf.te.remotecdt.attach", lc.getPreferredDelegate(Collections.singleton("debug")).getId());
	}

	@Test
	public void postmortemWritesACoreFileConfiguration() throws Exception {
		ILaunchConfiguration lc = execute(new PostmortemDebuggerHandler() {
			@Override
			protected void openLaunchConfigurationDialog(Shell shell, ILaunchConfiguration c, String mode) {
				opened(c, mode);
			}
		}, project);
		assertEquals("org.eclipse.cdt.launch.postmortemLaunchType", lc.getType().getIdentifier());
		assertEquals("WR Linux Postmortem app - app (Board)", lc.getName());
		assertEquals("CORE_FILE", lc.getAttribute("org.eclipse.cdt.dsf.gdb.POST_MORTEM_TYPE", ""));
		assertEquals("core", lc.getAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", ""));
		assertEquals("gdb", lc.getAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", ""));
		assertEquals(app, lc.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", ""));
	}

	/**
	 * A configuration saved without any handler is completed on save. It gets the initialized
	 * flag, the default context's connection, gdbserver as its debugger, and non-stop from the
	 * preference set to true just before.
	 */
	@Test
	public void listenerFillsTheDefaultsOfAConfigurationMadeElsewhere() throws Exception {
		prefs().setValue("wrlaunch.wrl.nonstopmode", true);
		ILaunchConfiguration lc = manager().getLaunchConfigurationType(REMOTE).newInstance(null, "made in the dialog").doSave();
		assertTrue(lc.getAttribute("initialized", false));
		assertEquals("wrl-handlers-test", lc.getAttribute(IRemoteTEConfigurationConstants.ATTR_REMOTE_CONNECTION, ""));
		assertEquals("gdbserver", lc.getAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", ""));
		assertTrue(lc.getAttribute("org.eclipse.cdt.dsf.gdb.NON_STOP", false));
		assertEquals("org.eclipse.tcf.te.remotecdt.run", lc.getPreferredDelegate(Collections.singleton("run")).getId());
	}

	/**
	 * Two configurations of the same project are launched in turn. After each launch, the
	 * connection's history must name it first and the run handler must return it, so the handler
	 * follows the history, not the creation order.
	 */
	@Test
	public void aLaunchGoesIntoTheHistoryWhichTheHandlersPrefer() throws Exception {
		AbstractHandler run = new RunApplicationHandler() {
			@Override
			protected void openLaunchConfigurationDialog(Shell shell, ILaunchConfiguration c, String mode) {
				opened(c, mode);
			}
		};
		ILaunchConfigurationWorkingCopy wc = execute(run, project).getWorkingCopy();
		// The remote path is set to the local script so that the real launch can run it and print
		// "hello".
		wc.setAttribute(IRemoteTEConfigurationConstants.ATTR_REMOTE_PATH, app);
		ILaunchConfiguration first = wc.doSave();
		ILaunchConfiguration second = first.copy("second").doSave();
		for (ILaunchConfiguration lc : new ILaunchConfiguration[] { second, first }) {
			ILaunch launch = lc.launch("run", new NullProgressMonitor());
			IStreamMonitor out = launch.getProcesses()[0].getStreamsProxy().getOutputStreamMonitor();
			// Waits up to 100 times 50 ms, that is 5 seconds, for the output.
			for (int i = 0; i < 100 && out.getContents().isEmpty(); i++) Thread.sleep(50);
			assertEquals("hello\n", out.getContents());
			assertEquals(lc.getName(), HistoryManager.getInstance().getFirst("wrl-handlers-test"));
			// On the first pass, second was launched last, so second is expected; on the second
			// pass, first is expected.
			assertEquals(lc, execute(run, project));
		}
	}

	@Test
	public void preferencePageValuesGoIntoNewConfigurations() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			WRLinuxLaunchPrefPage page = new WRLinuxLaunchPrefPage();
			page.init(null);
			page.createControl(shell);
			// Relies on the page layout: the first composite under the page control holds the
			// checkboxes, and follow-fork is its second child.
			Button followFork = (Button)((Composite)((Composite)page.getControl()).getChildren()[0]).getChildren()[1];
			followFork.setSelection(true);
			// SWT replaces a null event with a new one, so the page's selection listener runs as
			// it would on a click.
			followFork.notifyListeners(SWT.Selection, null);
			// performOk stores the checkbox values in the preference store that the handler then
			// reads when it makes the configuration.
			assertTrue(page.performOk());
		} finally {
			shell.dispose();
		}
		ILaunchConfiguration lc = execute(new DebugApplicationHandler() {
			@Override
			protected void openLaunchConfigurationDialog(Shell s, ILaunchConfiguration c, String mode) {
				opened(c, mode);
			}
		}, project);
		// checking follow-fork also checks non-stop
		assertTrue(lc.getAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_ON_FORK", false));
		assertTrue(lc.getAttribute("org.eclipse.cdt.dsf.gdb.NON_STOP", false));

		// Restore Defaults on the page reopened with both stored unticks both
		shell = new Shell(Display.getDefault());
		try {
			WRLinuxLaunchPrefPage page = new WRLinuxLaunchPrefPage();
			page.init(null);
			page.createControl(shell);
			// performDefaults is protected, so it is called by reflection; invoke still dispatches
			// to the page's own override.
			Method restore = PreferencePage.class.getDeclaredMethod("performDefaults");
			restore.setAccessible(true);
			restore.invoke(page);
			// Every child of that composite is taken to be a checkbox, and each must be unticked.
			for (Control box : ((Composite)((Composite)page.getControl()).getChildren()[0]).getChildren()) assertFalse(((Button)box).getSelection());
			assertTrue(page.performOk());
			assertFalse(prefs().getBoolean("wrlaunch.wrl.followforkmode"));
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void targetIsAvailableOnlyWithTheProcessesServiceOfAWRLinuxDefaultContext() throws Exception {
		// Property "isTargetAvailable" of namespace "com.belretec.te.tcf.ui.wrl", with expected
		// value true. The context's default variable is a plain Object, so the result depends only
		// on the default context node.
		TestExpression available = new TestExpression("com.belretec.te.tcf.ui.wrl", "isTargetAvailable", null, null, true);
		EvaluationContext context = new EvaluationContext(null, new Object());
		assertEquals(EvaluationResult.FALSE, available.evaluate(context));
		// With ProcessesV1 listed the target is available; the next case shows that plain
		// Processes does not count.
		node.setProperty("RemoteServices", "Locator, ProcessesV1, SysMonitor");
		assertEquals(EvaluationResult.TRUE, available.evaluate(context));
		node.setProperty("RemoteServices", "Locator, Processes");
		assertEquals(EvaluationResult.FALSE, available.evaluate(context));
	}

	private void opened(ILaunchConfiguration lc, String mode) {
		opened = lc;
		openedMode = mode;
	}

	/** Runs the handler as from the Project Explorer with the element selected; answers the configuration it opened. */
	private ILaunchConfiguration execute(AbstractHandler handler, Object element) throws Exception {
		// Cleared first so that a configuration from an earlier call cannot satisfy the assertion
		// below.
		opened = null;
		EvaluationContext ctx = new EvaluationContext(null, element);
		// The active part and the selection are set as the Project Explorer would set them, with
		// the element as both the default variable and the single selected item.
		ctx.addVariable("activePartId", "org.eclipse.ui.navigator.ProjectExplorer");
		ctx.addVariable("selection", new StructuredSelection(element));
		// The event has no command, no parameters and no trigger; only the application context is
		// filled.
		handler.execute(new ExecutionEvent(null, Collections.emptyMap(), null, ctx));
		assertNotNull("dialog opened on a configuration", opened);
		return opened;
	}

	private static ILaunchManager manager() {
		return DebugPlugin.getDefault().getLaunchManager();
	}

	private static IPreferenceStore prefs() {
		return UIPlugin.getDefault().getPreferenceStore();
	}
}
