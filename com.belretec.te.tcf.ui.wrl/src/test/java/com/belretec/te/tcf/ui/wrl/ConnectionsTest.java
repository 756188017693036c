/*
 * Drives the real extensions registered for "wrlinux" connections through the workbench
 * registries. The new-connection wizard creates a connection, which a fresh peer model then reads
 * back, and a fake install with a platform makes the wizard ask for a licence. Further tests cover
 * the editor page's dirty state and saving, deleting only while disconnected, the label and
 * category, and the navigator filter, plus the build target dialog of the kernel field. Helpers
 * locate extensions by id and widgets by their label text, and write peers through the persistence
 * service on the dispatch thread.
 */
package com.belretec.te.tcf.ui.wrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belretec.te.tcf.ui.nls.Messages;
import com.belretec.te.tcf.ui.wrl.activator.UIPlugin;
import com.belretec.te.tcf.ui.wrl.controls.KernelFileControl;
import com.belretec.te.tcf.ui.wrl.editor.pages.ConfigurationEditorPage;
import com.belretec.te.tcf.ui.wrl.navigator.Category;
import com.belretec.te.tcf.ui.wrl.wizards.NewConfigWizard;
import com.belretec.te.tests.OsgiRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.persistence.PersistenceManager;
import org.eclipse.tcf.te.runtime.persistence.interfaces.IURIPersistenceService;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.runtime.services.ServiceUtils;
import org.eclipse.tcf.te.tcf.core.peers.Peer;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IPeerModelLookupService;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IPeerModelRefreshService;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;
import org.eclipse.tcf.te.tcf.locator.nodes.PeerModel;
import org.eclipse.tcf.te.ui.interfaces.handler.IDeleteHandlerDelegate;
import org.eclipse.tcf.te.ui.views.editor.Editor;
import org.eclipse.tcf.te.ui.views.extensions.CategoriesExtensionPointManager;
import org.eclipse.tcf.te.ui.views.interfaces.ICategory;
import org.eclipse.tcf.te.ui.views.navigator.nodes.NewWizardNode;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * WR Linux connections as the plugin.xml files join them: made by the new-connection wizard, shown in the
 * Target Explorer (category, label, filter), edited in the editor page and deleted.
 */
@RunWith(OsgiRunner.class)
public class ConnectionsTest {

	/** The executable extension of the element of the extension point with the given id. */
	static Object extension(String point, String id) throws Exception {
		// The first element whose id matches is instantiated from its "class" attribute, as the
		// workbench would. No match fails the test with a message.
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(point)) {
			if (id.equals(e.getAttribute("id"))) return e.createExecutableExtension("class");
		}
		throw new AssertionError("nothing registered as " + id);
	}

	/** The controls of the type under the composite. */
	static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		// Searches depth first through every nested composite; a composite of the wanted type is
		// both added and searched.
		List<T> result = new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) result.add(type.cast(child));
			if (child instanceof Composite) result.addAll(find((Composite)child, type));
		}
		return result;
	}

	/** The field next to the label with the text. */
	static Control field(Composite parent, String label) {
		// Returns the sibling created right after the label with exactly this text, colon
		// included, so it depends on the order in which the page adds its controls.
		for (Control child : parent.getChildren()) {
			if (child instanceof Label && label.equals(((Label)child).getText())) {
				List<Control> siblings = Arrays.asList(parent.getChildren());
				return siblings.get(siblings.indexOf(child) + 1);
			}
			Control field = child instanceof Composite ? field((Composite)child, label) : null;
			if (field != null) return field;
		}
		return null;
	}

	/** A platform project root: a folder with sysroots. */
	static File platformProject() throws Exception {
		// The sysroots folder is what makes the temporary directory count as a platform project
		// root.
		File root = Files.createTempDirectory("prj").toFile();
		new File(root, "sysroots").mkdir();
		return root;
	}

	/** Writes the peer through the persistence service, as the wizard does, and reads the peer model again. */
	static IPeerNode persisted(Map<String, String> attrs) {
		// A null URI lets the service place the file in its peers folder. Checked exceptions are
		// rethrown unchecked so that invokeAndWait reports them.
		Protocol.invokeAndWait(() -> {
			try {
				ServiceManager.getInstance().getService(IURIPersistenceService.class).write(new Peer(attrs), null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		ModelManager.getPeerModel().getService(IPeerModelRefreshService.class).refresh(null);
		return ModelManager.getPeerModel().getService(IPeerModelLookupService.class).lkupPeerModelById(attrs.get(IPeer.ATTR_ID));
	}

	static Map<String, String> attrs(String type, String name) {
		Map<String, String> attrs = new HashMap<String, String>();
		// A random ID keeps peers from different tests and runs apart.
		attrs.put(IPeer.ATTR_ID, UUID.randomUUID().toString());
		attrs.put(IPeer.ATTR_NAME, name);
		attrs.put("Type", type);
		return attrs;
	}

	@Test
	public void wizardFinishWritesTheConnectionThatAModelReadAgainHolds() throws Exception {
		File root = platformProject();
		// The temporary folder's name makes the connection name unique, so it can be found in the
		// reread model.
		String name = "Wizard target " + root.getName();
		NewConfigWizard wizard = (NewConfigWizard)extension("org.eclipse.ui.newWizards", NewConfigWizard.ID);
		wizard.init(null, StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(new Shell(Display.getDefault()), wizard);
		dialog.create();
		try {
			Shell shell = dialog.getShell();
			((Text)field(shell, "Connection name:")).setText(name);
			((Combo)field(shell, "Platform project root:")).setText(root.getPath());
			((Combo)field(shell, "Address:")).setText("");
			// With an empty address the page is incomplete.
			assertFalse("no address: the page asks for one", wizard.canFinish());
			((Combo)field(shell, "Address:")).setText("127.0.0.1:1599");
			assertTrue("no wrlinux platform is installed: no licence asked", wizard.canFinish());
			assertTrue(wizard.performFinish());
		} finally {
			dialog.close();
		}

		// A restart reads the persisted peers anew
		PeerModel model = new PeerModel();
		model.refresh(null);
		IPeerNode node = null;
		for (IPeerNode n : model.getPeerNodes()) {
			if (name.equals(n.getName())) node = n;
		}
		assertNotNull(node);
		Map<String, String> attrs = node.getPeer().getAttributes();
		assertEquals("wrlinux", attrs.get("Type"));
		assertEquals("real", attrs.get("SubType"));
		assertEquals("127.0.0.1", attrs.get("Host"));
		assertEquals("1599", attrs.get("Port"));
		assertEquals(root.getPath(), attrs.get("PlatformPrjRoot"));
		assertEquals("10", attrs.get("pingTimeout"));
		assertEquals("written by the WR Linux persistence delegate", "Processes,ProcessesV1,SysMonitor,FileSystem,PathMap", attrs.get("OfflineServices"));
	}

	@Test
	public void withAWRLinuxPlatformInstalledTheWizardIsRefusedItsLicence() throws Exception {
		// Ensures a display exists before the wizard builds its pages.
		Display.getDefault();
		File home = Files.createTempDirectory("install").toFile();
		new File(home, "platforms/wrlinux-10").mkdirs();
		// A fake install: a platform.properties file under platforms/wrlinux-10 of the directory
		// that WIND_HOME points to.
		Files.write(new File(home, "platforms/wrlinux-10/platform.properties").toPath(), "label=WR Linux 10\nversion=10.21\nsubType=wrlinux\nstate=1\n".getBytes());
		// The previous property is restored in finally, or cleared if there was none.
		String windHome = System.getProperty("WIND_HOME");
		System.setProperty("WIND_HOME", home.getPath());
		try {
			NewConfigWizard wizard = (NewConfigWizard)extension("org.eclipse.ui.newWizards", NewConfigWizard.ID);
			wizard.init(null, StructuredSelection.EMPTY);
			IWizardPage page = wizard.getStartingPage();
			assertEquals("License Required", page.getTitle());
			assertFalse(page.isPageComplete());
			assertFalse(wizard.canFinish());
		} finally {
			if (windHome != null) System.setProperty("WIND_HOME", windHome);
			else System.clearProperty("WIND_HOME");
		}
	}

	@Test
	public void editorPageShowsTheConnectionAndSavesEditsIntoIt() throws Exception {
		Map<String, String> attrs = attrs("wrlinux", "Editor target");
		attrs.put("Host", "127.0.0.1");
		attrs.put("Port", "1534");
		attrs.put("PlatformPrjRoot", platformProject().getPath());
		final IPeerNode node = persisted(attrs);

		// The page bound to WR Linux connections, in an editor of the node
		IConfigurationElement binding = null;
		// Of the bindings whose pageId ends with ConfigurationEditorPage, the last one wins.
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.tcf.te.ui.views.editorPageBindings")) {
			if (e.getAttribute("pageId").endsWith("ConfigurationEditorPage")) binding = e;
		}
		// The binding's enablement expression must accept the node, or the page would not be shown
		// for it.
		assertTrue(ServiceManager.matches(ExpressionConverter.getDefault().perform(binding.getChildren("enablement")[0]), node));
		final ConfigurationEditorPage page = (ConfigurationEditorPage)extension("org.eclipse.tcf.te.ui.views.editorPages", binding.getAttribute("pageId"));
		Shell shell = new Shell(Display.getDefault());
		final FormToolkit toolkit = new FormToolkit(shell.getDisplay());
		final List<Boolean> dirtyTold = new ArrayList<Boolean>();
		// Supplies the toolkit the page draws with and records page.isDirty() at each dirty
		// notification, so the latest entry is the state last reported.
		Editor editor = new Editor() {
			@Override
			public FormToolkit getToolkit() {
				return toolkit;
			}

			@Override
			public void editorDirtyStateChanged() {
				dirtyTold.add(page.isDirty());
			}
		};
		page.initialize(editor);
		// An editor site whose every method returns null is enough for init here.
		page.init((IEditorSite)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IEditorSite.class }, (p, m, a) -> null), new Editor.Input(node));
		try {
			page.createPartControl(shell);
			page.setActive(true);
			Combo address = (Combo)field(shell, "Address:");
			// Host and Port are shown joined as one address.
			assertEquals("127.0.0.1:1534", address.getText());

			// Editing and then restoring the saved value must make the page report itself clean
			// again.
			address.setText("127.0.0.1:1");
			address.setText("127.0.0.1:1534");
			assertEquals("clean again", Boolean.FALSE, dirtyTold.get(dirtyTold.size() - 1));
			address.setText("127.0.0.1:1599");
			assertEquals("the editor is told it is dirty again", Boolean.TRUE, dirtyTold.get(dirtyTold.size() - 1));
			// An invalid address: the save must leave the page dirty and the stored Port at 1534.
			address.setText("bad!addr");
			// the workbench disables its window while it saves
			shell.setEnabled(false);
			page.doSave(new NullProgressMonitor());
			shell.setEnabled(true);
			assertTrue("an invalid address is not saved", page.isDirty());
			assertEquals("1534", node.getPeer().getAttributes().get("Port"));
			address.setText("127.0.0.1:1599");

			// The form is refreshed while dirty (its parts stale): the edit is kept for the save
			for (IFormPart part : page.getManagedForm().getParts()) ((AbstractFormPart)part).markStale();
			page.setActive(true);
			page.doSave(new NullProgressMonitor());
		} finally {
			shell.dispose();
			toolkit.dispose();
		}
		assertFalse(page.isDirty());
		assertEquals("1599", node.getPeer().getAttributes().get("Port"));
		@SuppressWarnings("unchecked")
		Map<String, Object> saved = (Map<String, Object>)ServiceManager.getInstance().getService(IURIPersistenceService.class)
				.read(null, new File(PersistenceManager.getInstance().getPeersFolder(), node.getPeerId() + ".peer").toURI());
		assertEquals("1599", saved.get("Port"));
		assertEquals("Editor target", saved.get(IPeer.ATTR_NAME));
	}

	@Test
	public void deleteIsAllowedOnlyWhileDisconnected() throws Exception {
		final IPeerNode node = persisted(attrs("wrlinux", "Delete target"));
		IDeleteHandlerDelegate delegate = ServiceUtils.getUIServiceDelegate(node, node, IDeleteHandlerDelegate.class);
		// Deletion is asked for the node as shown under its category.
		TreePath path = new TreePath(new Object[] { CategoriesExtensionPointManager.getInstance().getCategory(Category.ID, false), node });
		// connected, connecting, disconnecting, lost
		for (int state : new int[] { 11, -12, -2, 21 }) {
			node.setConnectState(state);
			assertFalse("state " + state, delegate.canDelete(path));
		}
		// Of the five states tried, only this one allows deletion.
		node.setConnectState(1);
		assertTrue(delegate.canDelete(path));

		// Removes the persisted file, then refreshes the model so postDelete can drop the node;
		// the lookup must then return null.
		Protocol.invokeAndWait(() -> {
			try {
				assertTrue(ServiceManager.getInstance().getService(IURIPersistenceService.class).delete(node.getPeer(), null));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		ModelManager.getPeerModel().getService(IPeerModelRefreshService.class).refresh(null);
		delegate.postDelete(node);
		assertNull(ModelManager.getPeerModel().getService(IPeerModelLookupService.class).lkupPeerModelById(node.getPeerId()));
	}

	@Test
	public void aWRLinuxConnectionHasItsLabelAndCategory() {
		Display.getDefault();
		IPeerNode real = persisted(attrs("wrlinux", "Label target"));
		Map<String, String> sim = attrs("wrlinux", "QEMU target");
		sim.put("SubType", "sim");
		// A simulator subtype with a simulator type gets the simulator's image, not the image for
		// real targets.
		sim.put("SimulatorType", "com.belretec.te.tcf.core.wrl.services.simulator.qemu");
		IPeerNode qemu = persisted(sim);
		IPeerNode other = persisted(attrs("other", "Other target"));

		ILabelProvider labels = ServiceUtils.getUIServiceDelegate(real, real, ILabelProvider.class);
		assertEquals("Label target", labels.getText(real));
		assertSame(UIPlugin.getImage("WRLinuxConfigurationObject"), labels.getImage(real));
		assertSame("the simulator's image", UIPlugin.getImage("QEMUObject"), labels.getImage(qemu));
		assertNull("no label delegate for other connections", ServiceUtils.getUIServiceDelegate(other, other, ILabelProvider.class));

		ICategory category = CategoriesExtensionPointManager.getInstance().getCategory(Category.ID, false);
		assertEquals("WR Linux", category.getLabel());
		assertTrue(category.belongsTo(real));
		assertTrue(category.belongsTo(qemu));
		assertFalse(category.belongsTo(other));
		// The category's first child is the entry that opens the new-connection wizard.
		assertEquals(NewConfigWizard.ID, ((NewWizardNode)category.getChildren()[0]).getWizardId());
	}

	@Test
	public void filterShowsWRLinuxConnectionsUnderTheirCategoryOnly() throws Exception {
		ViewerFilter filter = (ViewerFilter)extension("org.eclipse.tcf.te.ui.views.filters", "com.belretec.te.tcf.ui.wrl.filter.wrlinux");
		IPeerNode wrlinux = persisted(attrs("wrlinux", "Filter target"));
		IPeerNode other = persisted(attrs("other", "Filter other"));
		ICategory own = CategoriesExtensionPointManager.getInstance().getCategory(Category.ID, false);
		ICategory targets = category("org.eclipse.tcf.te.ui.views.category.targets");
		ICategory favorites = category("org.eclipse.tcf.te.ui.views.category.favorites");

		// The parent is either a category or a tree path whose first segment is one. "wrlinux"
		// nodes show only under their own category and other nodes only outside it. Favorites and
		// parents that are not categories let everything through.
		assertTrue(filter.select(null, own, wrlinux));
		assertFalse(filter.select(null, own, other));
		assertFalse(filter.select(null, targets, wrlinux));
		assertTrue(filter.select(null, targets, other));
		assertTrue("favorites are not decided here", filter.select(null, favorites, wrlinux));
		assertTrue("the top category of a path decides", filter.select(null, new TreePath(new Object[] { own, "x" }), wrlinux));
		assertFalse(filter.select(null, new TreePath(new Object[] { targets, "x" }), wrlinux));
		assertTrue("no category: shown", filter.select(null, "x", wrlinux));
	}

	@Test
	public void buildTargetDialogPreselectsTheKernelImageOfTheField() throws Exception {
		// A platform project of the workspace whose build target "kernel" makes export/vmlinux
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("plat" + UUID.randomUUID());
		project.create(null);
		project.open(null);
		File location = project.getLocation().toFile();
		// The project file declares a platform project whose "kernel" target produces
		// export/vmlinux; the one-byte file makes that output exist.
		Files.write(new File(location, ".wrproject").toPath(), "projectType=PlatformProject\ntarget.kernel=export/vmlinux\n".getBytes());
		new File(location, "export").mkdir();
		Files.write(new File(location, "export/vmlinux").toPath(), new byte[1]);

		Shell shell = new Shell(Display.getDefault());
		KernelFileControl kernel = new KernelFileControl(null);
		kernel.setupPanel(shell);
		// The field holds the workspace relative path, as the dialog's choice is applied
		kernel.setEditFieldControlText(project.getName() + "/export/vmlinux");
		final Object[] preselected = new Object[1];
		// Queued before the click; it runs when an event loop next reads events, here the one of
		// the opened dialog. It then records the data of the first selected tree item and closes
		// the dialog, so the click returns.
		shell.getDisplay().asyncExec(() -> {
			Shell dialog = shell.getDisplay().getActiveShell();
			Tree tree = find(dialog, Tree.class).get(0);
			if (tree.getSelectionCount() > 0) preselected[0] = tree.getSelection()[0].getData();
			dialog.close();
		});
		try {
			for (Button b : find(shell, Button.class)) {
				// Only the button whose tooltip is the build targets tooltip is clicked, by firing
				// a Selection event at it.
				if (Messages.FileOrBuildTargetSelectionControl_buildTargets_tooltip.equals(b.getToolTipText())) b.notifyListeners(SWT.Selection, new Event());
			}
		} finally {
			shell.dispose();
			project.delete(true, null);
		}
		// The field held the workspace-relative path, yet the preselected item's data is the
		// absolute file path, project location plus export/vmlinux.
		assertEquals(new Path(location.getPath()).append("export/vmlinux"), preselected[0]);
	}

	/**
	 * A category that carries only the given id and is built without the extension registry, for
	 * categories the test does not fetch from the manager.
	 */
	static ICategory category(final String id) {
		return new org.eclipse.tcf.te.ui.views.categories.Category() {
			@Override
			public String getId() {
				return id;
			}
		};
	}
}
