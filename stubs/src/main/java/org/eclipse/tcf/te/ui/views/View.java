/* Stand-in for Target Explorer's view, written from the callers in this project. */
package org.eclipse.tcf.te.ui.views;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.callback.Callback;
import org.eclipse.tcf.te.runtime.events.ChangeEvent;
import org.eclipse.tcf.te.runtime.events.EventManager;
import org.eclipse.tcf.te.runtime.interfaces.events.IEventListener;
import org.eclipse.tcf.te.runtime.persistence.interfaces.IURIPersistenceService;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.runtime.services.ServiceUtils;
import org.eclipse.tcf.te.runtime.services.interfaces.IMenuService;
import org.eclipse.tcf.te.runtime.services.interfaces.IService;
import org.eclipse.tcf.te.tcf.locator.interfaces.IPeerModelListener;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerModel;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IPeerModelRefreshService;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;
import org.eclipse.tcf.te.tcf.ui.interfaces.IDefaultContextToolbarDelegate;
import org.eclipse.tcf.te.ui.activator.UIPlugin;
import org.eclipse.tcf.te.ui.interfaces.handler.IDeleteHandlerDelegate;
import org.eclipse.tcf.te.ui.views.editor.Editor;
import org.eclipse.tcf.te.ui.views.extensions.CategoriesExtensionPointManager;
import org.eclipse.tcf.te.ui.views.interfaces.ICategory;
import org.eclipse.tcf.te.ui.views.navigator.nodes.NewWizardNode;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.wizards.IWizardDescriptor;

/**
 * The Target Explorer view: the registered categories (org.eclipse.tcf.te.ui.views.categories, by rank),
 * each holding its own children and the visible connections of the peer model, pruned by the registered
 * filters (org.eclipse.tcf.te.ui.views.filters) with the category as parent. A connection is drawn by the
 * label provider delegate of its UI service. The context menu offers New, Open, Connect, Disconnect and
 * Delete as far as the menu services let each be seen for the selected node; double-click opens.
 */
public class View extends ViewPart implements IPeerModelListener, IEventListener {
	public static final String ID = "org.eclipse.tcf.te.ui.views.View"; //$NON-NLS-1$
	private static final String MENU = "org.eclipse.tcf.te.ui.views.menu."; //$NON-NLS-1$
	private TreeViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		// This stub builds a plain tree viewer and hard-codes its content provider, label
		// provider, filters and menu here, unlike Target Explorer, whose view is a common
		// navigator that takes its content, labels and menus from navigator extensions.
		viewer = new TreeViewer(parent);
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return getCategories();
			}

			@Override
			public Object[] getChildren(Object parent) {
				if (!(parent instanceof ICategory)) return new Object[0];
				List<Object> children = new ArrayList<Object>(Arrays.asList(((ICategory)parent).getChildren()));
				for (IPeerNode node : ModelManager.getPeerModel().getPeerNodes()) {
					if (node.isVisible()) children.add(node);
				}
				return children.toArray();
			}

			@Override
			public Object getParent(Object element) {
				return null;
			}

			@Override
			public boolean hasChildren(Object element) {
				return element instanceof ICategory;
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof ICategory) return ((ICategory)element).getLabel();
				if (element instanceof NewWizardNode) return ((NewWizardNode)element).getLabel();
				ILabelProvider delegate = ServiceUtils.getUIServiceDelegate(element, element, ILabelProvider.class);
				String text = delegate != null ? delegate.getText(element) : super.getText(element);
				int state = element instanceof IPeerNode ? ((IPeerNode)element).getConnectState() : 1;
				String suffix = state == 11 ? "connected" : state == -12 ? "connecting" : state == -2 ? "disconnecting" : state == 21 ? "lost" : null; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				return suffix != null ? text + " [" + suffix + "]" : text; //$NON-NLS-1$ //$NON-NLS-2$
			}

			@Override
			public Image getImage(Object element) {
				if (element instanceof ICategory) return getCategoryIcon(((ICategory)element).getId());
				if (element instanceof NewWizardNode) return ((NewWizardNode)element).getImage();
				ILabelProvider delegate = ServiceUtils.getUIServiceDelegate(element, element, ILabelProvider.class);
				return delegate != null ? delegate.getImage(element) : null;
			}
		});
		List<ViewerFilter> filters = new ArrayList<ViewerFilter>();
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.tcf.te.ui.views.filters")) { //$NON-NLS-1$
			try {
				filters.add((ViewerFilter)e.createExecutableExtension("class")); //$NON-NLS-1$
			} catch (CoreException ex) {
				Platform.getLog(View.class).log(ex.getStatus());
			}
		}
		viewer.setFilters(filters.toArray(new ViewerFilter[filters.size()]));
		viewer.setInput(ModelManager.getPeerModel());
		viewer.expandAll();
		viewer.addDoubleClickListener(e -> open(viewer.getStructuredSelection().getFirstElement()));
		getSite().setSelectionProvider(viewer);

		MenuManager menu = new MenuManager();
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(m -> fillContextMenu(m));
		viewer.getTree().setMenu(menu.createContextMenu(viewer.getTree()));
		getSite().registerContextMenu(menu, viewer);
		for (IAction action : newActions(ModelManager.getPeerModel())) {
			ActionContributionItem item = new ActionContributionItem(action);
			item.setMode(ActionContributionItem.MODE_FORCE_TEXT);
			getViewSite().getActionBars().getToolBarManager().add(item);
		}

		ModelManager.getPeerModel().addListener(this);
		EventManager.getInstance().addEventListener(this, ChangeEvent.class);
	}

	/** The enabled categories, by rank. */
	Object[] getCategories() {
		List<IConfigurationElement> elements = new ArrayList<IConfigurationElement>(Arrays.asList(Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.tcf.te.ui.views.categories"))); //$NON-NLS-1$
		elements.sort((a, b) -> Integer.compare(rank(a), rank(b)));
		List<Object> categories = new ArrayList<Object>();
		for (IConfigurationElement e : elements) {
			ICategory category = CategoriesExtensionPointManager.getInstance().getCategory(e.getAttribute("id"), false); //$NON-NLS-1$
			if (category != null && category.isEnabled()) categories.add(category);
		}
		return categories.toArray();
	}

	private static int rank(IConfigurationElement e) {
		return e.getAttribute("rank") != null ? Integer.parseInt(e.getAttribute("rank")) : Integer.MAX_VALUE; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static Image getCategoryIcon(String id) {
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.tcf.te.ui.views.categories")) { //$NON-NLS-1$
			if (id.equals(e.getAttribute("id")) && e.getAttribute("icon") != null) { //$NON-NLS-1$ //$NON-NLS-2$
				String key = e.getContributor().getName() + "/" + e.getAttribute("icon"); //$NON-NLS-1$ //$NON-NLS-2$
				ImageRegistry registry = UIPlugin.getDefault().getImageRegistry();
				if (registry.getDescriptor(key) == null) registry.put(key, ResourceLocator.imageDescriptorFromBundle(e.getContributor().getName(), e.getAttribute("icon")).orElse(null)); //$NON-NLS-1$
				return registry.get(key);
			}
		}
		return null;
	}

	void fillContextMenu(IContributionManager menu) {
		final Object element = viewer.getStructuredSelection().getFirstElement();
		if (element == null) return;
		MenuManager newMenu = new MenuManager("New"); //$NON-NLS-1$
		for (IAction action : newActions(element)) newMenu.add(action);
		if (!newMenu.isEmpty()) add(menu, element, "new", newMenu); //$NON-NLS-1$
		menu.add(new Separator());
		add(menu, element, "open", new Action("Open") { //$NON-NLS-1$ //$NON-NLS-2$
			@Override
			public void run() {
				open(element);
			}
		});
		if (element instanceof IPeerNode) {
			final IPeerNode node = (IPeerNode)element;
			add(menu, element, "connect", connectAction("Connect", node, 11)); //$NON-NLS-1$ //$NON-NLS-2$
			add(menu, element, "disconnect", connectAction("Disconnect", node, 1)); //$NON-NLS-1$ //$NON-NLS-2$
			final IDeleteHandlerDelegate delegate = ServiceUtils.getUIServiceDelegate(node, node, IDeleteHandlerDelegate.class);
			TreePath[] paths = ((ITreeSelection)viewer.getStructuredSelection()).getPathsFor(node);
			Action delete = new Action("Delete") { //$NON-NLS-1$
				@Override
				public void run() {
					delete(node, delegate);
				}
			};
			delete.setEnabled(delegate == null || delegate.canDelete(paths.length > 0 ? paths[0] : new TreePath(new Object[] { node })));
			add(menu, element, "delete", delete); //$NON-NLS-1$
		}
		menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
	}

	/** Adds the item if every menu service for the context lets it be seen. */
	private static void add(IContributionManager menu, Object context, String id, Object item) {
		for (IService service : ServiceManager.getInstance().getServices(context, IMenuService.class, false)) {
			if (!((IMenuService)service).isVisible(context, MENU + id)) return;
		}
		if (item instanceof IAction) menu.add((IAction)item);
		else menu.add((MenuManager)item);
	}

	/** One action per new-wizard id that the delegate service's toolbar delegate gives for the context. */
	static List<IAction> newActions(Object context) {
		List<IAction> actions = new ArrayList<IAction>();
		IDefaultContextToolbarDelegate delegate = ServiceUtils.getDelegateServiceDelegate(context, context, IDefaultContextToolbarDelegate.class);
		for (String id : delegate != null ? delegate.getToolbarNewConfigWizardIds(context) : new String[0]) {
			final IWizardDescriptor descriptor = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(id);
			if (descriptor == null) continue;
			Action action = new Action(descriptor.getLabel(), descriptor.getImageDescriptor()) {
				@Override
				public void run() {
					openWizard(descriptor);
				}
			};
			action.setToolTipText(descriptor.getDescription());
			actions.add(action);
		}
		return actions;
	}

	static void openWizard(IWizardDescriptor descriptor) {
		try {
			IWorkbenchWizard wizard = descriptor.createWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard).open();
		} catch (CoreException e) {
			Platform.getLog(View.class).log(e.getStatus());
		}
	}

	void open(Object element) {
		if (element instanceof NewWizardNode) {
			IWizardDescriptor descriptor = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(((NewWizardNode)element).getWizardId());
			if (descriptor != null) openWizard(descriptor);
		} else if (element instanceof IPeerNode) {
			try {
				getSite().getPage().openEditor(new Editor.Input(element), Editor.ID);
			} catch (PartInitException e) {
				Platform.getLog(View.class).log(e.getStatus());
			}
		} else if (element != null) {
			viewer.setExpandedState(element, !viewer.getExpandedState(element));
		}
	}

	private Action connectAction(String label, final IPeerNode node, final int action) {
		Action a = new Action(label) {
			@Override
			public void run() {
				// The stepper job reports a failure itself
				Protocol.invokeLater(() -> node.changeConnectState(action, new Callback(), new NullProgressMonitor()));
			}
		};
		a.setEnabled(node.isConnectStateChangeAllowed(action));
		return a;
	}

	void delete(final IPeerNode node, IDeleteHandlerDelegate delegate) {
		if (!MessageDialog.openQuestion(getSite().getShell(), "Delete", "Delete the connection '" + node.getName() + "'?")) return; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		final IOException[] error = new IOException[1];
		Protocol.invokeAndWait(() -> {
			try {
				ServiceManager.getInstance().getService(IURIPersistenceService.class).delete(node.getPeer(), null);
				ModelManager.getPeerModel().getService(IPeerModelRefreshService.class).refresh(null);
			} catch (IOException e) {
				error[0] = e;
			}
		});
		if (error[0] != null) {
			MessageDialog.openError(getSite().getShell(), "Delete", error[0].getMessage()); //$NON-NLS-1$
			return;
		}
		if (delegate != null) delegate.postDelete(node);
		IEditorPart editor = getSite().getPage().findEditor(new Editor.Input(node));
		if (editor != null) getSite().getPage().closeEditor(editor, false);
	}

	@Override
	public void modelChanged(IPeerModel model, IPeerNode peerNode, boolean added) {
		refresh();
	}

	@Override
	public void modelDisposed(IPeerModel model) {
	}

	@Override
	public void eventFired(EventObject event) {
		if (event.getSource() instanceof IPeerNode) refresh();
	}

	private void refresh() {
		if (viewer == null || viewer.getControl().isDisposed()) return;
		viewer.getControl().getDisplay().asyncExec(() -> {
			if (!viewer.getControl().isDisposed()) {
				viewer.refresh();
				viewer.expandAll();
			}
		});
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		ModelManager.getPeerModel().removeListener(this);
		EventManager.getInstance().removeEventListener(this);
		super.dispose();
	}
}
