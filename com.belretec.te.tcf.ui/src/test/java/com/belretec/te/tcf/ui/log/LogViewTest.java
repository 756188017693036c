/*
 * Starts a full workbench inside the test after registering the application context that the
 * workbench asks for. Every UI step runs in the advisor's postStartup on the UI thread, waiting on
 * the event loop with await. Results go into a shared array, because the anonymous advisor and the
 * lambdas cannot assign locals. The steps turn agent logging on and save, wait for the log view to
 * show the agent's output, then turn logging off and wait for the agent to restart without the
 * keys. The workbench closes at the end of postStartup, and only then do the asserts run.
 */
package com.belretec.te.tcf.ui.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belretec.te.tcf.core.interfaces.agents.IAgent;
import com.belretec.te.tcf.core.interfaces.shd.IShdService;
import com.belretec.te.tcf.core.shd.ShdAgentManager;
import com.belretec.te.tests.OsgiRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The agent log view as plugin.xml registers it, in a workbench: agent logging turned on in the Library Parts
 * Example restarts the SHD agent with agent.log.enable, and its output shows there.
 */
@RunWith(OsgiRunner.class)
public class LogViewTest {

	/** The tab folder below the control whose selected tab has the title, or null. */
	static CTabFolder folder(Control control, String title) {
		// Only a folder whose currently selected tab has this title matches; a folder with another
		// tab selected is passed over.
		return (CTabFolder)find(control, c -> c instanceof CTabFolder && ((CTabFolder)c).getSelection() != null && title.equals(((CTabFolder)c).getSelection().getText()));
	}

	/** The first control below the given one that the test accepts, or null. */
	static Control find(Control control, Predicate<Control> test) {
		// Pre-order search: the given control is tested before its children, and the first match
		// along that path is returned.
		if (test.test(control)) return control;
		// Controls that are not composites have no children, which ends the recursion.
		for (Control child : control instanceof Composite ? ((Composite)control).getChildren() : new Control[0]) {
			Control found = find(child, test);
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * Returns the first button whose text equals the label exactly, or null when there is none.
	 */
	static Button button(Control parent, String text) {
		return (Button)find(parent, c -> c instanceof Button && text.equals(((Button)c).getText()));
	}

	/** Runs the event loop until the condition holds, at most 30 seconds. */
	static void await(BooleanSupplier condition) {
		// getCurrent only gives a display on the UI thread, so await must be called there, as
		// every caller in postStartup does.
		Display display = Display.getCurrent();
		// The condition is checked before each dispatch; on timeout the method just returns, and
		// the asserts made later report the failure. sleep waits until the next event, so the
		// condition is checked again after each event.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !condition.getAsBoolean();) {
			if (!display.readAndDispatch()) display.sleep();
		}
	}

	/** The attributes of the SHD agent's own peer. */
	static Map<String, String> shdPeer(IShdService shd) {
		Map<String, String> attributes = new HashMap<String, String>();
		// invokeAndWait runs the read on the TCF dispatch thread and returns only after the map
		// has been filled; the peer is taken from the model's "local_peer" property.
		Protocol.invokeAndWait(() -> attributes.putAll(((IPeer)shd.getPeerModel().getProperty("local_peer")).getAttributes()));
		return attributes;
	}

	@Test
	public void agentLoggingOfTheExampleRestartsTheShdAgentWithItsOutputInTheLogView() {
		final IShdService shd = ServiceManager.getInstance().getService(IShdService.class);
		// Slots: 0 holds the log view or the exception caught, 1 the text of the agent tab, 2 the
		// log view's toolbar item count, 3 the peer attributes with logging on, 4 the attributes
		// after logging off, and 5 the disabled Locate Module... button.
		final Object[] result = new Object[6];
		// The workbench asks for the context of the application that runs it
		FrameworkUtil.getBundle(getClass()).getBundleContext().registerService(IApplicationContext.class, new IApplicationContext() {
			@Override
			public Map<String, String[]> getArguments() {
				// No command-line arguments are passed; every branding query below answers null.
				return Map.of(APPLICATION_ARGS, new String[0]);
			}

			@Override
			public void applicationRunning() {
			}

			@Override
			public String getBrandingApplication() {
				return null;
			}

			@Override
			public String getBrandingName() {
				return null;
			}

			@Override
			public String getBrandingDescription() {
				return null;
			}

			@Override
			public String getBrandingId() {
				return null;
			}

			@Override
			public String getBrandingProperty(String key) {
				return null;
			}

			@Override
			public Bundle getBrandingBundle() {
				return null;
			}

			@Override
			public void setResult(Object result, IApplication application) {
			}
		}, null);
		// createAndRunWorkbench runs the event loop until the workbench is closed at the end of
		// postStartup, so the asserts below see the final contents of result.
		PlatformUI.createAndRunWorkbench(Display.getDefault(), new WorkbenchAdvisor() {
			@Override
			public String getInitialWindowPerspectiveId() {
				return "org.eclipse.ui.resourcePerspective";
			}

			@Override
			public void postStartup() {
				try {
					IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
					// The view's shell is the workbench window's shell, so the widget searches
					// below cover the whole window and not just this view.
					Shell shell = page.showView("com.belretec.te.tcf.ui.examples.LibraryExampleView").getViewSite().getShell();
					// the SHD agent that the core bundle starts is up
					await(() -> ShdAgentManager.getInstance().getState(shd.getPeerModel()) == IAgent.State.Started);
					Button log = button(shell, "Write an agent log");
					log.setSelection(true);
					// setSelection alone sends no event; notifyListeners makes the check box react
					// as if the user had clicked it.
					log.notifyListeners(SWT.Selection, new Event());
					Control level = find(shell, c -> c instanceof Label && "Log level:".equals(((Label)c).getText()));
					// The level field is taken as the sibling created right after the "Log level:"
					// label, which relies on the label coming just before the text among its
					// parent's children.
					Text levelText = (Text)level.getParent().getChildren()[Arrays.asList(level.getParent().getChildren()).indexOf(level) + 1];
					levelText.setText("1");
					button(shell, "Save").notifyListeners(SWT.Selection, new Event());
					// Slots 0 to 2 are refreshed on every check, so on timeout they still hold the
					// last state seen; the wait ends once the agent tab's first child, a
					// StyledText, contains "Server-Properties:".
					await(() -> {
						IViewPart view = page.findView("com.belretec.te.tcf.ui.log.LogView");
						CTabFolder folder = view != null ? folder(view.getViewSite().getShell(), "Self Hosted Debug Agent") : null;
						if (folder == null) return false;
						result[0] = view;
						result[1] = ((StyledText)((Composite)folder.getSelection().getControl()).getChildren()[0]).getText();
						result[2] = view.getViewSite().getActionBars().getToolBarManager().getItems().length;
						return String.valueOf(result[1]).contains("Server-Properties:");
					});
					// The attributes are read once, after the log has shown output from the
					// restarted agent.
					result[3] = shdPeer(shd);

					// a second warning, without origin: its Locate Module... is disabled (shown again on Save)
					IViewPart example = page.findView("com.belretec.te.tcf.ui.examples.LibraryExampleView");
					// getDeclaredField looks only at the view's own class and not its
					// superclasses; setAccessible lifts the access check for the read.
					Field field = example.getClass().getDeclaredField("node");
					field.setAccessible(true);
					IPeerNode node = (IPeerNode)field.get(example);
					// A new map holding the existing warnings is built and then set, so the
					// property receives a different object from the one that was read.
					Map<Object, Object> warnings = new HashMap<Object, Object>((Map<?, ?>)node.getProperty("Warnings"));
					warnings.put("other", "No symbols.");
					node.setProperty("Warnings", warnings);

					// logging off: restarted without the keys
					log.setSelection(false);
					log.notifyListeners(SWT.Selection, new Event());
					button(shell, "Save").notifyListeners(SWT.Selection, new Event());
					// Both conditions must hold: the key is gone from the agent's peer, and the
					// agent is back in the Started state.
					await(() -> !shdPeer(shd).containsKey("agent.log.enable") && ShdAgentManager.getInstance().getState(shd.getPeerModel()) == IAgent.State.Started);
					result[4] = shdPeer(shd);
					// Stays null unless a Locate Module... button exists and is disabled.
					result[5] = find(shell, c -> c instanceof Button && "Locate Module...".equals(((Button)c).getText()) && !c.isEnabled());
				} catch (Exception e) {
					// The exception goes into slot 0, so the first assert fails and shows it
					// through String.valueOf.
					result[0] = e;
				}
				// This runs even after an exception, so the workbench always closes and
				// createAndRunWorkbench returns.
				PlatformUI.getWorkbench().close();
			}
		});
		assertTrue(String.valueOf(result[0]), result[0] instanceof LogView);
		assertTrue(String.valueOf(result[1]), String.valueOf(result[1]).contains("Server-Properties:"));
		assertEquals(0, result[2]);
		assertEquals("true", ((Map<?, ?>)result[3]).get("agent.log.enable"));
		assertEquals("1", ((Map<?, ?>)result[3]).get("agent.log.level"));
		// The agent writes its log file under the core bundle's state location, in the .logs
		// folder.
		assertTrue("the agent's log file", Platform.getStateLocation(Platform.getBundle("com.belretec.te.tcf.core")).append(".logs/Output_ShdAgent_Self_Hosted_Debug_Agent.log").toFile().isFile());
		assertFalse(String.valueOf(result[4]), ((Map<?, ?>)result[4]).containsKey("agent.log.level"));
		assertNotNull("a disabled Locate Module...", result[5]);
	}
}
