/*
 * Lets the user pick one target output path from the workspace projects in a tree dialog, or
 * several in multi-select mode. restoreWidgetValues fills the tree with the workspace projects
 * accepted by isValidProject. The content provider shows only projects that report target output
 * paths, lists their paths accepted by isValidBuildTarget as children, and appends any additional
 * entries at the top level. validate runs on every selection change and sets the OK button's
 * enabled state from the selection, and saveWidgetValues turns the selection into OS path strings
 * read back through the getters. setMultiSelect and setSelectedBuildTarget must be called before
 * the dialog opens, because the tree style and the preselection are taken while its contents are
 * built.
 */
package com.belretec.te.tcf.ui.controls;

import com.belretec.pb.core.api.build.IWRBuild;
import com.belretec.pb.core.api.build.WRBuildManager;
import com.belretec.pb.core.api.build.WRPIXIBuildContextManager;
import com.belretec.te.tcf.ui.activator.UIPlugin;
import com.belretec.te.tcf.ui.nls.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.tcf.te.ui.jface.dialogs.CustomTitleAreaDialog;

/**
 * Build target selection dialog.
 * <p>
 * The user is able to select an build target contained in a WR Product Builder
 * project from the workspace.
 */
public class BuildTargetSelectionDialog extends CustomTitleAreaDialog
{
	// tree viewer
	protected TreeViewer viewer;
	// list of projects
	private List<IProject> projects = new ArrayList<IProject>();
	// selected build target
	private String selectedBuildTarget = null;
	// selected build target(s)
	private String[] selectedBuildTargets = null;
	// multi select flag
	private boolean multiSelect = false;
	// has init done
	private boolean initDone = false;

	/**
	 * Content provide for build target selection dialog tree.
	 */
	public final class BuildTargetSelectionDialogContentProvider implements ITreeContentProvider
	{
		/**
		 * Children exist only for projects. Each value of the project's target-path map that
		 * passes isValidBuildTarget becomes a child node, so a subclass filter can leave a project
		 * with no children; the map keys are not used. Any other element yields null.
		 */
		@Override
		public Object[] getChildren(Object parentElement)
		{
			if (parentElement instanceof IProject)
			{
				Map<String, IPath> buildTargetsPath = WRPIXIBuildContextManager.getInstance().getAllTargetsOutputPath((IProject) parentElement, true);
				List<IPath> buildTargets = new ArrayList<IPath>();
				for (IPath path : buildTargetsPath.values())
				{
					if (isValidBuildTarget(path))
					{
						buildTargets.add(path);
					}
				}
				return buildTargets.toArray();
			}
			return null;
		}

		/**
		 * The input must be the project list set in restoreWidgetValues, and a project is kept
		 * only if its target-path map is non-empty. Additional entries from getAdditionalEntries
		 * follow the projects as top-level leaves: two kept projects plus one entry give three
		 * roots in that order. Input that is not a list yields null.
		 */
		@Override
		public Object[] getElements(Object inputElement)
		{
			if (inputElement instanceof List<?>)
			{
				List<IProject> validProjects = new ArrayList<IProject>();
				for (Object object : (List<?>) inputElement)
				{
					if (object instanceof IProject)
					{
						Map<String, IPath> buildTargetsPath = WRPIXIBuildContextManager.getInstance().getAllTargetsOutputPath((IProject) object, true);
						if (!buildTargetsPath.isEmpty())
						{
							validProjects.add((IProject) object);
						}
					}
				}

				AdditionalEntry[] adds = BuildTargetSelectionDialog.this.getAdditionalEntries();
				if (adds != null && adds.length > 0)
				{
					List<Object> elements = new ArrayList<Object>(validProjects);
					for (Object add : adds)
					{
						elements.add(add);
					}
					return elements.toArray();
				}

				return validProjects.toArray();
			}
			return null;
		}

		/**
		 * Returns null for every element, so no node reports its project as its parent.
		 */
		@Override
		public Object getParent(Object element)
		{
			return null;
		}

		/**
		 * Uses the same non-empty map test as getElements, without the isValidBuildTarget filter
		 * that getChildren applies.
		 */
		@Override
		public boolean hasChildren(Object element)
		{
			if (element instanceof IProject)
			{
				Map<String, IPath> buildTargetsPath = WRPIXIBuildContextManager.getInstance().getAllTargetsOutputPath((IProject) element, true);
				return !buildTargetsPath.isEmpty();
			}
			return false;
		}

		@Override
		public void dispose()
		{
			// empty implementation
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
			// empty implementation
		}
	}

	/**
	 * Label provider for the build target selection dialog tree.
	 * <p>
	 * Creates the name for the modules and the module objects in the tree.
	 */
	public final class BuildTargetSelectionDialogLabelProvider extends CellLabelProvider implements ILabelProvider
	{
		/**
		 * Cell text is the getText label with one leading space, and the cell image comes from
		 * getImage.
		 */
		@Override
		public void update(ViewerCell cell)
		{
			cell.setText(" " + getText(cell.getElement())); //$NON-NLS-1$
			cell.setImage(getImage(cell.getElement()));
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
		 */
		@Override
		public String getText(Object element)
		{
			// A project shows its name plus the active build spec in parentheses when
			// WRBuildManager has a build for it, so project demo with spec x reads demo (x).
			// Without a build, only the name is shown.
			if (element instanceof IProject)
			{
				IWRBuild build = WRBuildManager.getInstance().getBuild((IProject) element);
				return ((IProject) element).getName() + (build != null ? " (" + build.getActiveBuildSpec() + ")" : "");
			}
			else if (element instanceof IPath)
			{
				// A target path shows only its last segment; the full path appears in the tooltip.
				return ((IPath) element).lastSegment();
			}
			else if (element instanceof AdditionalEntry)
			{
				return ((AdditionalEntry) element).label;
			}

			return ""; //$NON-NLS-1$
		}

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
		 */
		@Override
		public Image getImage(Object element)
		{
			if (element instanceof IProject)
			{
				return UIPlugin.getImage("Project"); //$NON-NLS-1$
			}
			else if (element instanceof IPath || element instanceof AdditionalEntry)
			{
				return UIPlugin.getImage("ModuleObject"); //$NON-NLS-1$
			}
			return null;
		}

		/**
		 * Tooltips are enabled through ColumnViewerToolTipSupport in createDialogAreaContent and
		 * show the full OS path. An additional entry is first replaced by its path, and projects
		 * get no tooltip.
		 */
		@Override
		public String getToolTipText(Object element)
		{
			if (element instanceof AdditionalEntry)
			{
				element = ((AdditionalEntry) element).path;
			}
			if (element instanceof IPath)
			{
				return ((IPath) element).toOSString();
			}
			return null;
		}
	}

	public BuildTargetSelectionDialog(Shell parentShell, String contextHelpId)
	{
		super(parentShell, contextHelpId);
	}

	public void setMultiSelect(boolean multiSelect)
	{
		this.multiSelect = multiSelect;
	}

	/**
	 * The tree is created SINGLE or MULTI from the current value of multiSelect, so a later
	 * setMultiSelect call does not change the widget. initDone is set last, so validate does
	 * nothing until the viewer and panel exist.
	 */
	@Override
	protected void createDialogAreaContent(Composite parent)
	{
		super.createDialogAreaContent(parent);

		setDialogTitle(Messages.BuildTargetSelectionDialog_dialogTitle);
		setTitle(Messages.BuildTargetSelectionDialog_title);
		setDefaultMessage(Messages.BuildTargetSelectionDialog_message, IMessageProvider.INFORMATION);

		/*
		 * GENERAL PART
		 */
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout panelLayout = new GridLayout(1, false);
		panelLayout.marginHeight = 0;
		panelLayout.marginWidth = 0;
		panel.setLayout(panelLayout);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label modules = new Label(panel, SWT.NULL);
		modules.setText(Messages.BuildTargetSelectionDialog_buildTarget_label);

		{
			int options = SWT.NONE | (multiSelect ? SWT.MULTI : SWT.SINGLE) | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER;
			viewer = new TreeViewer(panel, options);
			ColumnViewerToolTipSupport.enableFor(viewer);
			Tree fModuleTree = viewer.getTree();
			GridData treeGridData = new GridData(GridData.FILL_BOTH);
			// The tree keeps at least 300 by 300 pixels inside its filling grid cell.
			treeGridData.minimumHeight = 300;
			treeGridData.minimumWidth = 300;
			fModuleTree.setLayoutData(treeGridData);
			// set content provider
			viewer.setContentProvider(new BuildTargetSelectionDialogContentProvider());
			// set label provider
			viewer.setLabelProvider(new BuildTargetSelectionDialogLabelProvider());

			viewer.addSelectionChangedListener(new ISelectionChangedListener()
			{
				@Override
				public void selectionChanged(SelectionChangedEvent event)
				{
					// Every selection change re-runs validate so the OK button tracks the
					// selection.
					validate();
				}
			});

			viewer.addDoubleClickListener(new IDoubleClickListener()
			{
				@Override
				public void doubleClick(DoubleClickEvent event)
				{
					// Double-click acts only when exactly one element is selected. A target path
					// or additional entry confirms the dialog at once, while a project toggles
					// between fully collapsed and expanded by one level.
					if (event.getSelection() instanceof IStructuredSelection && ((IStructuredSelection) event.getSelection()).size() == 1)
					{
						Object selected = ((IStructuredSelection) event.getSelection()).getFirstElement();
						if (selected instanceof IPath || selected instanceof AdditionalEntry)
						{
							okPressed();
						}
						else if (selected instanceof IProject)
						{
							if (viewer.getExpandedState(selected))
							{
								viewer.collapseToLevel(selected, TreeViewer.ALL_LEVELS);
							}
							else
							{
								viewer.expandToLevel(selected, 1);
							}
							viewer.refresh();
						}
					}
				}
			});
		}

		applyDialogFont(panel);
		initDone = true;
	}

	/**
	 * Runs after the base class has built the dialog area and buttons, so the viewer and the OK
	 * button exist when the tree is filled and validated here.
	 */
	@Override
	protected Control createContents(Composite parent)
	{
		Control control = super.createContents(parent);
		restoreWidgetValues();
		validate();
		return control;
	}

	/**
	 * Only a non-empty selection is inspected. In multi mode every element, and in single mode the
	 * one selected element, must be an IPath or AdditionalEntry, so a selected project makes it
	 * invalid. Failure sets no error message and only disables OK; success clears any error
	 * message.
	 */
	protected void validate()
	{
		if (!initDone)
			return;

		boolean valid = true;
		if (multiSelect)
		{
			if (viewer.getSelection() instanceof IStructuredSelection && ((IStructuredSelection) viewer.getSelection()).size() > 0)
			{
				Iterator<?> it = ((IStructuredSelection) viewer.getSelection()).iterator();
				while (valid && it.hasNext())
				{
					Object next = it.next();
					if (!(next instanceof IPath) && !(next instanceof AdditionalEntry))
						valid = false;
				}
			}
		}
		else
		{
			if (viewer.getSelection() instanceof IStructuredSelection && ((IStructuredSelection) viewer.getSelection()).size() == 1)
			{
				if (!(((IStructuredSelection) viewer.getSelection()).getFirstElement() instanceof IPath) && !(((IStructuredSelection) viewer.getSelection()).getFirstElement() instanceof AdditionalEntry))
					valid = false;
			}
		}

		if (valid)
		{
			setErrorMessage(null);
		}

		getButton(OK).setEnabled(valid);
	}

	/**
	 * selectedBuildTarget takes the OS path of the first selected element and keeps its earlier
	 * value when that element is a project or nothing is selected. In multi mode
	 * selectedBuildTargets collects every selected path in selection order and skips projects. In
	 * single mode it wraps selectedBuildTarget, which may be null.
	 */
	public void saveWidgetValues()
	{
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		if (selection.getFirstElement() instanceof IPath)
		{
			selectedBuildTarget = ((IPath) selection.getFirstElement()).toOSString();
		}
		else if (selection.getFirstElement() instanceof AdditionalEntry)
		{
			selectedBuildTarget = ((AdditionalEntry) selection.getFirstElement()).path.toOSString();
		}

		if (multiSelect)
		{
			List<String> selected = new ArrayList<String>();
			Iterator<?> it = selection.iterator();
			while (it.hasNext())
			{
				Object next = it.next();
				if (next instanceof IPath)
					selected.add(((IPath) next).toOSString());
				else if (next instanceof AdditionalEntry)
					selected.add(((AdditionalEntry) next).path.toOSString());
			}

			selectedBuildTargets = selected.toArray(new String[selected.size()]);
		}
		else
		{
			selectedBuildTargets = new String[] { selectedBuildTarget };
		}
	}

	/**
	 * Rebuilds the project list from the workspace on each call, clearing the earlier list first
	 * so no project appears twice.
	 */
	@Override
	protected void restoreWidgetValues()
	{
		super.restoreWidgetValues();

		/*
		 * General part.
		 */
		// load projects and add them to the model.
		IWorkspaceRoot wsRoot = ResourcesPlugin.getWorkspace().getRoot();
		projects.clear();
		for (IProject project : wsRoot.getProjects())
		{
			if (isValidProject(project))
			{
				projects.add(project);
			}
		}
		viewer.setInput(projects);
		// The tree is fully expanded before the preselection, so the target nodes already exist
		// when the selection is applied.
		viewer.expandAll();

		// apply fields with values
		if (selectedBuildTarget != null)
		{
			// The stored string is turned back into a Path so that it can be compared with the
			// IPath nodes of the tree.
			IPath path = new Path(selectedBuildTarget);
			viewer.setSelection(new StructuredSelection(path));
		}
		viewer.refresh(true);
	}

	/**
	 * Set the selected build target. Note call this method before opening to
	 * control the value returned by the dialog.
	 * 
	 * @param buildTarget
	 *        The module path or <code>null</code>.
	 */
	public void setSelectedBuildTarget(String buildTarget)
	{
		selectedBuildTarget = buildTarget;
	}

	/**
	 * Returns the build target selected in the dialog.
	 * 
	 * @return The selected module path or <code>null</code>.
	 */
	public String getSelectedBuildTarget()
	{
		return selectedBuildTarget;
	}

	/**
	 * Returns the build targets selected in the dialog.
	 * 
	 * @return The selected module paths or <code>null</code>.
	 */
	public String[] getSelectedBuildTargets()
	{
		return selectedBuildTargets;
	}

	@Override
	protected void dispose()
	{
		super.dispose();
		viewer = null;
	}

	/**
	 * These hooks accept every project and target and add no extra entries; subclasses narrow the
	 * tree by overriding them.
	 */
	protected boolean isValidProject(IProject project)
	{
		return true;
	}

	protected boolean isValidBuildTarget(IPath path)
	{
		return true;
	}

	protected AdditionalEntry[] getAdditionalEntries()
	{
		return new AdditionalEntry[0];
	}

	/**
	 * A top-level leaf that carries a path and its display label, both of which must be non-null.
	 * Equality goes by path: equals also returns true for an IPath equal to the stored path, and
	 * hashCode is the path's hash, so equal entries hash alike.
	 */
	public static final class AdditionalEntry
	{
		public final IPath path;
		public final String label;

		public AdditionalEntry(IPath path, String label)
		{
			Assert.isNotNull(path);
			this.path = path;
			Assert.isNotNull(label);
			this.label = label;
		}

		@Override
		public int hashCode()
		{
			return path.hashCode();
		}

		/**
		 * Object identity is checked first. Only when it fails is the path compared, either
		 * directly against an IPath argument or against another entry's path.
		 */
		@Override
		public boolean equals(Object obj)
		{
			boolean equals = super.equals(obj);

			if (!equals)
			{
				if (obj instanceof IPath)
					return obj.equals(path);
				if (obj instanceof AdditionalEntry)
					return path.equals(((AdditionalEntry) obj).path);
			}

			return equals;
		}
	}
}
