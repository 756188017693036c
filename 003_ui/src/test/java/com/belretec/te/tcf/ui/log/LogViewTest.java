package com.belretec.te.tcf.ui.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belretec.te.tcf.core.shd.ShdAgentManager;
import com.belretec.te.tests.OsgiRunner;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.tcf.core.TransientPeer;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.callback.Callback;
import org.eclipse.tcf.te.runtime.model.factory.Factory;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The agent log view as plugin.xml registers it, in a workbench: an agent launched with agent.log.enable shows its
 * output there.
 */
@RunWith(OsgiRunner.class)
public class LogViewTest {

	/** The tab folder below the control whose selected tab has the title, or null. */
	static CTabFolder folder(Control control, String title) {
		if (control instanceof CTabFolder && ((CTabFolder)control).getSelection() != null && title.equals(((CTabFolder)control).getSelection().getText())) return (CTabFolder)control;
		for (Control child : control instanceof Composite ? ((Composite)control).getChildren() : new Control[0]) {
			CTabFolder found = folder(child, title);
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void agentOutputAppearsInTheLogViewWithoutCommandFieldAndPaste() {
		Map<String, String> props = new HashMap<String, String>(Map.of("ID", "log-view-test", "Name", "Log view test", "agent.log.enable", "true"));
		final IPeerNode node = (IPeerNode)Factory.getInstance().newInstance(IPeerNode.class, new Object[] { ModelManager.getPeerModel(), new TransientPeer(props) });
		final Object[] result = new Object[3];
		// The workbench asks for the context of the application that runs it
		FrameworkUtil.getBundle(getClass()).getBundleContext().registerService(IApplicationContext.class, new IApplicationContext() {
			@Override
			public Map<String, String[]> getArguments() {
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
		PlatformUI.createAndRunWorkbench(Display.getDefault(), new WorkbenchAdvisor() {
			@Override
			public String getInitialWindowPerspectiveId() {
				return "org.eclipse.ui.resourcePerspective";
			}

			@Override
			public void postStartup() {
				Protocol.invokeLater(() -> ShdAgentManager.getInstance().startAgent(node, new Callback(), null));
				Display display = Display.getCurrent();
				for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !String.valueOf(result[1]).contains("Server-Properties:");) {
					if (!display.readAndDispatch()) display.sleep();
					IViewPart view = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage().findView("com.belretec.te.tcf.ui.log.LogView");
					CTabFolder folder = view != null ? folder(view.getViewSite().getShell(), "Log view test") : null;
					if (folder == null) continue;
					result[0] = view;
					result[1] = ((StyledText)((Composite)folder.getSelection().getControl()).getChildren()[0]).getText();
					result[2] = view.getViewSite().getActionBars().getToolBarManager().getItems().length;
				}
				Protocol.invokeLater(() -> ShdAgentManager.getInstance().stopAgent(node, new Callback(), null));
				PlatformUI.getWorkbench().close();
			}
		});
		assertTrue(String.valueOf(result[0]), result[0] instanceof LogView);
		assertTrue(String.valueOf(result[1]), String.valueOf(result[1]).contains("Server-Properties:"));
		assertEquals(0, result[2]);
	}
}
