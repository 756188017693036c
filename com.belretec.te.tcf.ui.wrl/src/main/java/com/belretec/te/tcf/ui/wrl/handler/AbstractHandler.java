package com.belretec.te.tcf.ui.wrl.handler;

import com.belretec.pb.core.api.build.WRPIXIBuildContextManager;
import com.belretec.pb.core.api.project.IWRBuildTargetElement;
import com.belretec.pb.ui.content.IWRProjectNode;
import com.belretec.pb.ui.content.build.WRBuildTargetElementNode;
import com.belretec.te.tcf.core.nat.NetworkPortTranslationEntry;
import com.belretec.te.tcf.core.wrl.WRLinuxUtils;
import com.belretec.te.tcf.ui.wrl.activator.UIPlugin;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.IBinaryElement;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchGroup;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.persistence.history.HistoryManager;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.runtime.services.interfaces.IPropertiesAccessService;
import org.eclipse.tcf.te.runtime.utils.Host;
import org.eclipse.tcf.te.tcf.launch.cdt.interfaces.IRemoteTEConfigurationConstants;
import org.eclipse.tcf.te.tcf.launch.cdt.preferences.IPreferenceKeys;
import org.eclipse.tcf.te.tcf.launch.cdt.utils.TEHelper;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNodeProvider;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IDefaultContextService;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Base handler class for all WR Linux specific handlers.
 */
public abstract class AbstractHandler extends org.eclipse.core.commands.AbstractHandler implements IExecutableExtension{

	/**
	 * Stores whether the active part selection should be ignored
	 * or not.
	 * @see #ignoreActivePartSelection()
	 */
	private boolean ignoreActivePartSelection = false;

	/**
	 * Constructor.
	 */
	public AbstractHandler() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IExecutableExtension#setInitializationData(org.eclipse.core.runtime.IConfigurationElement, java.lang.String, java.lang.Object)
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		// Evaluate the initialization data
		if (data instanceof Map) {
			// The value comes from the extension's parameter map. Boolean.parseBoolean yields true
			// only for "true" in any case; any other value yields false.
			String value = (String)((Map)data).get("ignoreActivePartSelection"); //$NON-NLS-1$
			if (value != null) ignoreActivePartSelection = Boolean.parseBoolean(value);
		}
	}

   /**
	 * Returns whether the selection of the active part should be ignored or not.
	 *
	 * @return <code>True</code> if the active part selection should be ignores, <code>false</code> otherwise.
	 */
	protected final boolean ignoreActivePartSelection() {
		return ignoreActivePartSelection;
	}

	/**
	 * Common handler implementations. Called by this abstract class specific and
	 * the sub-classes overwritten methods like {@link #getLaunchTypeIdentifier()} and
	 * {@link #getLaunchMode()}.
	 * <p>
	 * The handler creates or reuses an existing launch configuration for the current
	 * selection and opens the launch dialog.
	 *
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		boolean openLaunchConfigurationDialog = true;

		// Get the target peer from either the main or "target context"
		// (Target Explorer) selection. Firstly, try to obtain the main
		// selection.
		ISelection targetCtxSelection = getTargetContextSelection(event);

		// and convert into a target peer if possible
		IPeerNode peerNode = getPeerNodeFromSelection(targetCtxSelection);

		// Get the project from either the main or "project context" selection
		ISelection projectCtxSelection = getProjectContextSelection(event);

		// and convert into a project if possible
		IProject project = getProjectFromSelection(projectCtxSelection);

		// Get the application path if possible
		String applicationPath = getApplicationPathFromProject(peerNode, project, projectCtxSelection, event);

		// Get the launch manager
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		Assert.isNotNull(launchManager);
		// Get the launch configuration type
		String launchConfigTypeId = getLaunchTypeIdentifier();
		Assert.isNotNull(launchConfigTypeId);
		// Fails the assertion if the type id returned by the subclass is not registered with the
		// launch manager.
		ILaunchConfigurationType launchConfigType = launchManager.getLaunchConfigurationType(launchConfigTypeId);
		Assert.isNotNull(launchConfigType);

		// Try to find an existing launch configuration for the target and project
		ILaunchConfiguration lc = findExistingLaunchConfiguration(launchManager, launchConfigType, peerNode, project, applicationPath);
		ILaunchConfigurationWorkingCopy wc = null;

		// A CoreException from any step below suppresses the dialog. The finally block still saves
		// whatever the working copy holds by then.
		try {
			if (lc == null) {
				// Create a new launch configuration for the target and project
				String launchConfigName = computeLaunchConfigurationName(launchManager, peerNode, project, applicationPath);
				Assert.isNotNull(launchConfigName);
				wc = createNewLaunchConfigurationInstance(launchConfigType, launchConfigName);
				// Initialize defaults attributes
				initializeDefaults(wc, peerNode, project, applicationPath);
			} else {
				// Working copy
				wc = lc.getWorkingCopy();
			}

			// Update the launch configuration attributes with values from the selections
			Assert.isNotNull(wc);
			// Runs for both new and reused configurations, after the defaults, so
			// selection-derived values win over defaults.
			updateLaunchConfigurationAttributes(wc, peerNode, project, applicationPath);
			// Set the remote connection attribute in the launch configuration
			updateRemoteConnection(wc, peerNode);

			// Let the installed custom handler, if any, update the launch configuration
			LaunchConfigurationListener.CustomHandler h = LaunchConfigurationListener.customHandler;

			// The custom handler runs after all built-in updates, so its values take precedence.
			if (h != null) {
				h.updateLaunchConfigurationAttributes(wc, peerNode, project, applicationPath);
			}

		} catch (CoreException e) {
			openLaunchConfigurationDialog = false;
		} finally {
			// Save now. Must be synchronous execution!
			if (wc != null) {
				try {
					// The save must finish before the dialog opens. The dialog is then given the
					// saved configuration, not the working copy; a failed save opens no dialog.
					lc = wc.doSave();
				} catch (CoreException e) { openLaunchConfigurationDialog = false; }
			}
		}

		// Open the launch dialog if not disabled by an exception
		if (openLaunchConfigurationDialog) {
			openLaunchConfigurationDialog(HandlerUtil.getActiveShell(event), lc, getLaunchMode());
		}

		// The current handler implementations do not return a value
		return null;
	}

	/**
	 * Returns the launch mode identifier this handler is working on.
	 * <p>
	 * Returned launch mode identifiers must be one of the <code>ILaunchManager.XXX_MODE</code>
	 * launch mode identifiers.
	 *
	 * @return The launch mode identifier or <code>null</code>.
	 *
	 * @see org.eclipse.debug.core.ILaunchManager#DEBUG_MODE
	 * @see org.eclipse.debug.core.ILaunchManager#PROFILE_MODE
	 * @see org.eclipse.debug.core.ILaunchManager#RUN_MODE
	 */
	protected abstract String getLaunchMode();

	/**
	 * Returns the launch configuration type identifier the handler should find/create the
	 * launch configuration from.
	 *
	 * @return The launch configuration type identifier or <code>null</code>.
	 */
	protected abstract String getLaunchTypeIdentifier();

	/**
	 * Returns the target context selection. Try to pull out the selection from the active
	 * view is this is one of ours, otherwise the selection is calculated by the
	 * target peer context service.
	 *
	 * @param event The current handler execution event. Must not be <code>null</code>.
	 */
	protected ISelection getTargetContextSelection(ExecutionEvent event) {
		Assert.isNotNull(event);

		ISelection selection = null;

		String partId = HandlerUtil.getActivePartId(event);
		// The current selection is used only when the active part is the Target Explorer view and
		// ignoring it is not configured. Otherwise the default context service decides.
		if ("org.eclipse.tcf.te.ui.views.View".equals(partId) && //$NON-NLS-1$
		!ignoreActivePartSelection()) {
			selection = HandlerUtil.getCurrentSelection(event);
		} else {
			// Ask the service for the default context
			IDefaultContextService service = ServiceManager.getInstance().getService(IDefaultContextService.class);
			selection = new StructuredSelection(service.getDefaultContext(null));
		}

		return selection;
	}

	/**
	 * Returns the project context selection.
	 *
	 * @param event The current handler execution event. Must not be <code>null</code>.
	 */
	protected ISelection getProjectContextSelection(ExecutionEvent event) {
		Assert.isNotNull(event);

		// Get the project from the main selection
		ISelection selection = null;

		// Try to use the selection of the active part first
		String partId = HandlerUtil.getActivePartId(event);
		if ("org.eclipse.ui.navigator.ProjectExplorer".equals(partId)) { //$NON-NLS-1$
			selection = HandlerUtil.getCurrentSelection(event);
		} else {
			// Get the project explorer selection
			ISelectionService svc = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
			// Reads the Project Explorer selection even when another part is active. This may be
			// null when the explorer is not open.
			selection = svc.getSelection("org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$
		}

		return selection;
	}

	/**
	 * Returns the current peer selection.
	 * <p>
	 * Overwrite this method to do your own specific selection evaluation.
	 *
	 * @param selection The current selection. May be <code>null</code>.
	 * @return The current peer selection or <code>null</code>.
	 */
	protected IPeerNode getPeerNodeFromSelection(ISelection selection) {
		if (selection != null && !selection.isEmpty()) {
 			IPeerNode peerNode = null;

 			if (selection instanceof IStructuredSelection) {
 				Iterator<?> iterator = ((IStructuredSelection)selection).iterator();
 				// The first element that resolves to a peer node wins. Elements are tried as a
 				// peer node, then as a provider, then through adapters.
 				while (iterator.hasNext() && peerNode == null) {
 					Object element = iterator.next();
 					if (element instanceof IPeerNode) {
 						peerNode = (IPeerNode)element;
 					} else if (element instanceof IPeerNodeProvider) {
 						peerNode = ((IPeerNodeProvider)element).getPeerNode();
 					} else if (element instanceof IAdaptable) {
 						peerNode = ((IAdaptable)element).getAdapter(IPeerNode.class);
 					} else {
 		 				peerNode = Platform.getAdapterManager().getAdapter(element, IPeerNode.class);
 					}
 				}
 			}

 			return peerNode;
		}

		return null;
	}

	/**
	 * Returns the current project selection.
	 * <p>
	 * Overwrite this method to do your own specific selection evaluation.
	 *
	 * @param selection The current selection. May be <code>null</code>.
	 * @return The current project selection or <code>null</code>.
	 */
	protected IProject getProjectFromSelection(ISelection selection) {
		if (selection != null && !selection.isEmpty()) {
 			IProject project = null;

 			if (selection instanceof IStructuredSelection) {
 				Iterator<?> iterator = ((IStructuredSelection)selection).iterator();
 				while (iterator.hasNext() && project == null) {
 					Object element = iterator.next();

 					if (element instanceof IProject) {
 						// The element is the project itself
 						project = (IProject)element;
 					} else if (element instanceof IResource) {
 						// The element is a resource (file/folder) of the project
 						project = ((IResource)element).getProject();
 					} else if (element instanceof IWRProjectNode) {
 						project = ((IWRProjectNode)element).getProject();
 					}

 					// Beside using the platform resources, we try to extract/adapt any
 					// resource object from the incoming element.
 					if (project == null) {
 						// Falls back to adapters for elements that are not platform resources or
 						// project nodes.
 						IResource resource = element instanceof IAdaptable ? ((IAdaptable)element).getAdapter(IResource.class) : null;
 						if (resource == null) {
 							resource = Platform.getAdapterManager().getAdapter(element, IResource.class);
 						}
 						if (resource != null) {
 							project = resource.getProject();
 						}
 					}

 					// If we have a project resolved, check if it's a C/C++ project
 					if (project == null || !project.exists() || !project.isOpen()) {
 						project = null; continue;
 					} else {
 						try {
 	 						// In case of multi-selection, stop at the first element.
 							if (!project.hasNature("org.eclipse.cdt.core.cnature")) { //$NON-NLS-1$
 								project = null;
 							}
 						} catch (CoreException e) {
 							project = null;
 						}
 					}
 				}
 			}

 			return project;
		}

		return null;
	}

	/**
	 * Returns the application path as extracted from the selection.
	 * <p>
	 * Overwrite this method to do your own specific selection evaluation.
	 *
	 * @param peerNode The peer node. Must not be <code>null</code>.
	 * @param project The project or <code>null</code>.
	 * @param projectCtxSelection The project explorer selection or <code>null</code>.
	 * @param event The current handler execution event. Must not be <code>null</code>.
	 *
	 * @return The application path or <code>null</code>.
	 */
	protected String getApplicationPathFromProject(IPeerNode peerNode, IProject project, ISelection projectCtxSelection, ExecutionEvent event) {
		Assert.isNotNull(peerNode);
		Assert.isNotNull(event);

		if (project == null) {
			return null;
		}

		String applicationPath = null;

		// Try to get the application path from the selection
		if (projectCtxSelection instanceof IStructuredSelection && !projectCtxSelection.isEmpty()) {
 			// Try to retrieve the application path
 			Iterator<?> iterator = ((IStructuredSelection)projectCtxSelection).iterator();
 			// Stops at the first element that yields a path.
 			while (iterator.hasNext() && applicationPath == null) {
 				Object element = iterator.next();

 				// We are only interested on C/C++ elements or the project itself
 				if (element instanceof IProject || element instanceof ICElement ||
 						(element instanceof WRBuildTargetElementNode)) {
 					// Whatever element, check if it is the same project as resolved from the
 					// selection. Otherwise skip this element entire.
 					if (element instanceof ICElement && !((ICElement)element).getCProject().getProject().equals(project)) {
 						continue;
 					} else if (element instanceof WRBuildTargetElementNode && !((WRBuildTargetElementNode)element).getProject().equals(project)) {
 						continue;
 					} else if (element instanceof IProject && !element.equals(project)) {
 						continue;
 					}

 					// Resolve the binary (either directly or from the element)
 					if (element instanceof ICElement) {
 						IBinary binary = element instanceof IBinary ? (IBinary)element : null;
 						if (binary == null && element instanceof IBinaryElement) {
 							binary = ((IBinaryElement)element).getBinary();
 						}

 						if (binary != null && binary.getResource() != null && binary.getResource().getLocationURI() != null) {
 							URI uri = binary.getResource().getLocationURI();

 							File f = URIUtil.toFile(uri);
 							if (f != null) {
 								// Path.toString uses '/' separators, so the stored path looks the
 								// same on every host.
 								applicationPath = new Path(f.getAbsolutePath()).toString();
 							}
 						}
 					} else if (element instanceof WRBuildTargetElementNode) {
 						WRBuildTargetElementNode node = (WRBuildTargetElementNode)element;
 						IWRBuildTargetElement targetElement = node.getWRBuildTargetElement();
 						// Asks for the output path of the selected build target by its element
 						// name.
 						IPath p = WRPIXIBuildContextManager.getInstance().getTargetOutputPath(project, targetElement.getElementName(), true);
 						if (p != null) {
 							applicationPath = p.toString();
 						}
 					} else if (element instanceof IProject) {
 						Map<String, IPath> outputPaths = WRPIXIBuildContextManager.getInstance().getAllTargetsOutputPath((IProject)element, true);
 						if (outputPaths != null && !outputPaths.isEmpty()) {
 							// Prefers the target output named after the project. Otherwise the
 							// first value in the map's iteration order is taken.
 							IPath p = outputPaths.get(((IProject)element).getName());
 							if (p == null) {
 								// Get the first pair from the map
 								IPath[] paths = outputPaths.values().toArray(new IPath[outputPaths.values().size()]);
 								p = paths[0];
 							}
 							if (p != null) {
 								applicationPath = p.toString();
 							}
 						}
 					}
 				}
 			}
		}

		return applicationPath;
	}

	/**
	 * Creates a new launch configuration instance.
	 * <p>
	 * Overwrite this method to create the working copy in a different way.
	 *
	 * @param launchConfigType The launch configuration type. Must not be <code>null</code>.
	 * @param launchConfigName The launch configuration name. Must not be <code>null</code>.
	 * @return The new launch configuration working copy.
	 * @throws CoreException If the working copy cannot be created.
	 */
	protected ILaunchConfigurationWorkingCopy createNewLaunchConfigurationInstance(ILaunchConfigurationType launchConfigType, String launchConfigName) throws CoreException {
		Assert.isNotNull(launchConfigType);
		Assert.isNotNull(launchConfigName);
		// Passing null as the container makes a configuration stored in the launch manager's local
		// area.
		return launchConfigType.newInstance(null, launchConfigName);
	}

	/**
	 * Initializes the given launch configuration working copy with default attributes.
	 *
	 * @param wc The working copy instance. Must not be <code>null</code>.
	 * @param peerNode The peer node. Must not be <code>null</code>.
	 * @param project The project or <code>null</code>.
	 * @param applicationPath The application path or <code>null</code>.
	 */
	protected void initializeDefaults(final ILaunchConfigurationWorkingCopy wc, final IPeerNode peerNode, IProject project, String applicationPath) {

		Assert.isNotNull(wc);
		Assert.isNotNull(peerNode);
	    final AtomicReference<String> platformPrjRoot = new AtomicReference<String>();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				String root = peerNode.getPeer().getAttributes().get("PlatformPrjRoot");
				platformPrjRoot.set(root);
			}
		};
		// invokeAndWait blocks until the TCF dispatch thread has run the runnable, so it must not
		// be called from that thread. The peer attributes are read on the dispatch thread, and the
		// AtomicReference carries the result back.
		Assert.isTrue(!Protocol.isDispatchThread());
		Protocol.invokeAndWait(runnable);

		// Without a platform project root, the gdb command attribute is left unset. For example,
		// root /p gives /p/scripts/gdb.sh (as WRLinuxUIUtils.getGDBVersion), or gdb.bat on
		// Windows hosts.
		if (platformPrjRoot.get()!=null && !"".equals(platformPrjRoot.get())) {
			String pathSuffix = "scripts/gdb.sh";
			if (Host.isWindowsHost())
				pathSuffix = "scripts/gdb.bat";
			IPath path = new Path(platformPrjRoot.get()).append(pathSuffix);
			wc.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", path.toOSString());
		}

		wc.setAttribute("org.eclipse.cdt.dsf.gdb.AUTO_SOLIB", true);
		wc.setAttribute("org.eclipse.cdt.dsf.gdb.REVERSE", false);
		IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
		wc.setAttribute("org.eclipse.cdt.dsf.gdb.NON_STOP", store.getBoolean("wrlaunch.wrl.nonstopmode"));
		wc.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_ON_FORK", store.getBoolean("wrlaunch.wrl.followforkmode"));

		if (project != null) {
			wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName()); //$NON-NLS-1$
			// Setup the mapped resources if required
			wc.setMappedResources(new IResource[] { project });
		}
		if (applicationPath != null) {
			wc.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", applicationPath); //$NON-NLS-1$
		}

		// Do not build before launch
		wc.setAttribute("org.eclipse.cdt.launch.ATTR_BUILD_BEFORE_LAUNCH_ATTR", 0); //$NON-NLS-1$
		// Set the default build configuration mode to automatic
		wc.setAttribute("org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_AUTO_ATTR", true); //$NON-NLS-1$
		// Automatic build configuration selection is paired with an empty configuration id.
		wc.setAttribute("org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR", ""); //$NON-NLS-1$ //$NON-NLS-2$

		// Mark the launch configuration initialized at this point
		wc.setAttribute("initialized", true); //$NON-NLS-1$
	}

	/**
	 * Updates the given launch configuration working copy with attributes resolved from the current selections.
	 *
	 * @param wc The working copy instance. Must not be <code>null</code>.
	 * @param peerNode The peer node. Must not be <code>null</code>.
	 * @param project The project or <code>null</code>.
	 * @param applicationPath The application path or <code>null</code>.
	 */
	protected void updateLaunchConfigurationAttributes(ILaunchConfigurationWorkingCopy wc, IPeerNode peerNode, IProject project, String applicationPath) {
		Assert.isNotNull(wc);
		Assert.isNotNull(peerNode);

		// Nothing done here
	}

	/**
	 * Updates the given launch configuration working copy with the given peer node.
	 *
	 * @param wc The working copy to update. Must not be <code>null</code>.
	 * @param peerNode The peer node. Must not be <code>null</code>.
	 */
	protected void updateRemoteConnection(ILaunchConfigurationWorkingCopy wc, IPeerNode peerNode) {
		Assert.isNotNull(wc);
		Assert.isNotNull(peerNode);

		// Existing configurations are matched on this attribute in
		// findExistingLaunchConfiguration.
		wc.setAttribute(IRemoteTEConfigurationConstants.ATTR_REMOTE_CONNECTION, peerNode.getPeerId());
	}

	/**
	 * Generate a qualified launch configuration name.
	 *
	 * @param launchManager The launch manager instance. Must not be <code>null</code>.
	 * @param peerNode The peer node. Must not be <code>null</code>.
	 * @param project The project or <code>null</code>.
	 * @param applicationPath The application path or <code>null</code>.
	 * @return The qualified launch configuration name.
	 */
	protected String computeLaunchConfigurationName(ILaunchManager launchManager, IPeerNode peerNode, IProject project, String applicationPath) {
		Assert.isNotNull(launchManager);
		Assert.isNotNull(peerNode);

		String name = getLaunchConfigurationNamePrefix();
		// A null prefix is treated as no prefix.
		if (name == null) name = ""; //$NON-NLS-1$

		if (applicationPath != null) {
			name += new Path(applicationPath).lastSegment();
		} else {
			name += "No Application"; //$NON-NLS-1$
		}
		// For example, application /a/b/hello in project demo on peer "board" gives "hello - demo
		// (board)". Peers with a null or empty name get no bracketed part.
		name += " - " + (project != null ? project.getName() : "No Project"); //$NON-NLS-1$ //$NON-NLS-2$

		String peerName = peerNode.getName();
		if (peerName != null && !"".equals(peerName)) { //$NON-NLS-1$
			name += " (" + peerName + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}

		// The launch manager adjusts the name so it is unique among existing configurations.
		name = launchManager.generateLaunchConfigurationName(name);

		return name;
	}

	/**
	 * Returns the launch configuration name prefix.
	 * <p>
	 * Overwrite this method if you want to prefix the name of the launch configuration.
	 *
	 * @return The launch configuration name prefix or <code>null</code>.
	 */
	protected String getLaunchConfigurationNamePrefix() {
		return null;
	}

	/**
	 * Searches for an existing launch configuration matching the given arguments.
	 * <p>
	 * A launch configuration matches the given arguments, if it's of the same
	 * type, references the same application path, the same project and the same
	 * target.
	 * <p>
	 * Overwrite this method to implement your own search rules.
	 *
	 * @param launchManager The launch manager instance. Must not be <code>null</code>.
	 * @param launchConfigType The launch configuration type. Must not be <code>null</code>.
	 * @param peerNode The target node. Must not be <code>null</code>.
	 * @param project The project or <code>null</code>.
	 * @param applicationPath The application path or <code>null</code>.
	 *
	 * @return The matching launch configuration instance or <code>null</code> if no matching
	 * 		   launch configuration has been found.
	 */
	protected ILaunchConfiguration findExistingLaunchConfiguration(ILaunchManager launchManager, ILaunchConfigurationType launchConfigType, IPeerNode peerNode, IProject project, String applicationPath) {
		Assert.isNotNull(launchManager);
		Assert.isNotNull(launchConfigType);
		Assert.isNotNull(peerNode);

		ILaunchConfiguration lc = null;

		try {
			// Get all launch configurations of the specific type from the launch manager
			ILaunchConfiguration[] candidates = launchManager.getLaunchConfigurations(launchConfigType);

			// Copied into an ArrayList because the list returned by Arrays.asList cannot grow or
			// shrink, and the reorder below needs remove and add.
			List<ILaunchConfiguration> candidateList = new ArrayList<ILaunchConfiguration>(Arrays.asList(candidates));

			// find latest launch configuration for target
			ILaunchConfiguration latestLC = null;
			// The launch most recently used for this peer, by history, is moved to the front. When
			// several candidates match, it wins.
			String latestLaunchName = HistoryManager.getInstance().getFirst(peerNode.getPeerId());
			if (latestLaunchName != null){
				for (ILaunchConfiguration candidate : candidates) {
					if (latestLaunchName.equals(candidate.getName())){
						latestLC = candidate;
						break;
					}
				}
			}
			if (latestLC != null) {
				// move to top of list
				candidateList.remove(latestLC);
				candidateList.add(0, latestLC);
			}

			// Evaluate each launch configuration
			for (ILaunchConfiguration candidate : candidateList) {
				// A candidate can only match when its remote connection attribute equals this
				// peer's id.
				String peerId = candidate.getAttribute(IRemoteTEConfigurationConstants.ATTR_REMOTE_CONNECTION, (String)null);
				if (peerNode.getPeerId().equals(peerId)) {
					// With neither a project nor an application, any configuration for the peer is
					// taken. Otherwise every given value must match, and values not given are
					// ignored.
					if (project == null && applicationPath == null) {
						lc = candidate;
						break;
					} else {
						// The candidate is valid if it's the same project and/or application
						boolean projectMatched = false;
						if (project != null) {
							String projectName = candidate.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", (String)null); //$NON-NLS-1$
							projectMatched = project.getName().equals(projectName);
						}
						boolean appMatched = false;
						if (applicationPath != null) {
							String appPath = candidate.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", (String)null); //$NON-NLS-1$
							if (appPath != null) {
								// Comparing Path objects ignores separator differences between the
								// stored path and the resolved path.
								appMatched = new Path(applicationPath).equals(new Path(appPath));
							}
						}

						if (project != null && applicationPath == null && projectMatched) {
							lc = candidate;
							break;
						} else if (project == null && applicationPath != null && appMatched) {
							lc = candidate;
							break;
						} else if (project != null && applicationPath != null && projectMatched && appMatched) {
							lc = candidate;
							break;
						}
					}
				}
			}
		} catch (CoreException e) {
		}

		return lc;
	}

	/**
	 * Opens the launch configuration dialog.
	 *
	 * @param shell The shell to open the dialog on. May be <code>null</code>.
	 * @param lc The launch configuration to work on. Must not be <code>null</code>.
	 * @param mode The launch mode. Must not be <code>null</code>.
	 */
	protected void openLaunchConfigurationDialog(Shell shell, ILaunchConfiguration lc, String mode) {
		Assert.isNotNull(lc);
		Assert.isNotNull(mode);

		// find debug group registered for this modes
		ILaunchGroup launchGroup = DebugUITools.getLaunchGroup(lc, mode);
		// Fails the assertion if no launch group is registered for this configuration type and
		// mode.
		Assert.isNotNull(launchGroup);

		DebugUITools.openLaunchConfigurationDialogOnGroup(shell, new StructuredSelection(lc), launchGroup.getIdentifier());

	}

	/**
	 * Configures gdb/gdbserver ports.
	 *
	 * @param peerNode The peer node. Must not be <code>null</code>.
	 * @param isInit <code>true</code> if invoked during initial launch config, <code>false</code> otherwise.
	 * @param isAttach <code>true</code> if launch type is "Attach", <code>false</code> otherwise.
	 * @param wc The launch config working copy. Must not be <code>null</code>.
	 */
	protected void configureGDBServerPorts(IPeerNode peerNode, boolean isInit, boolean isAttach, ILaunchConfigurationWorkingCopy wc) {
		boolean isQemu = WRLinuxUtils.isQEMUSimulator(peerNode);
		String prefGdbsPort = isAttach ? IPreferenceKeys.PREF_GDBSERVER_PORT_ATTACH : IPreferenceKeys.PREF_GDBSERVER_PORT;
		// Every target is configured in exactly one of the two calls. QEMU is configured only on
		// the later, non-initial call. All other connection types are configured only on the
		// initial call.
		if (isQemu && isInit) return; // QEMU ports are not configured on the initial call
		if (!isQemu && !isInit) return; // other types of connection are configured on the initial call only

		boolean mapPorts = true;
		List<String> ports = new ArrayList<String>();
		List<String> mappedPorts = new ArrayList<String>();
		if (isQemu) {
			final AtomicBoolean isTuntap = new AtomicBoolean();
			Protocol.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					isTuntap.set("tuntap".equals(peerNode.getStringProperty("TARGET_VIRT_ENET_TYPE")));
				}
			});
			// A tuntap virtual network reaches the target directly, so the translated ports are
			// stored without a mapping.
			mapPorts = !isTuntap.get();
			String qemuoptNat = isAttach ? "TARGET_QEMU_GDBSERVER_ATTACH_{0}_RPORT" : "TARGET_QEMU_GDBSERVER_{0}_RPORT";
			// Translation entries are read under indices 0, 1, 2 and so on. Reading stops at the
			// first missing index, so a gap hides every later entry.
			for (int i = 0;; ++i) {
				NetworkPortTranslationEntry mapping = WRLinuxUtils.getQEMUPortTranslation(peerNode, NLS.bind(qemuoptNat, Integer.toString(i)));
				if (mapping == null) break;
				ports.add(mapping.remote);
				mappedPorts.add(mapping.local);
			}
		}

		// Preferences are used for every non-QEMU target, and for QEMU when no translation entry
		// exists.
		if (ports.isEmpty()) {
			String prefGdbsMappedPort = isAttach ? IPreferenceKeys.PREF_GDBSERVER_PORT_ATTACH_MAPPED_TO : IPreferenceKeys.PREF_GDBSERVER_PORT_MAPPED_TO;
			String prefGdbsAltPort = isAttach ? IPreferenceKeys.PREF_GDBSERVER_PORT_ATTACH_ALTERNATIVES : IPreferenceKeys.PREF_GDBSERVER_PORT_ALTERNATIVES;
			String prefGdbsAltMappedPort = isAttach ? IPreferenceKeys.PREF_GDBSERVER_PORT_ATTACH_MAPPED_TO_ALTERNATIVES : IPreferenceKeys.PREF_GDBSERVER_PORT_MAPPED_TO_ALTERNATIVES;

			String remote = nullify(TEHelper.getStringPreferenceValue(prefGdbsPort));
			String local = nullify(TEHelper.getStringPreferenceValue(prefGdbsMappedPort));
			if (remote != null) {
				ports.add(remote);
				mappedPorts.add(local);
			}

			List<String> altPorts = nullifyContent(TEHelper.getListPreferenceValue(prefGdbsAltPort));
			List<String> altMappedPorts = nullifyContent(TEHelper.getListPreferenceValue(prefGdbsAltMappedPort));
			if (altPorts != null) {
				ports.addAll(altPorts);
				// A missing or shorter list of mapped alternatives is filled with nulls by the
				// padding below.
				if (altMappedPorts != null) mappedPorts.addAll(altMappedPorts);
			}

			// Pad the mapped ports list to the size of the ports list
			for (int i = mappedPorts.size(); i < ports.size(); ++i) {
				mappedPorts.add(null);
			}
			// Drop surplus mapped ports
			mappedPorts.subList(ports.size(), mappedPorts.size()).clear();
		}

		if (isQemu) {
			// for QEMU the first gdb port is taken from the launch configuration or the preferences
			String port = null;
			try {
				port = wc.getAttribute(IRemoteTEConfigurationConstants.ATTR_GDBSERVER_PORT, (String)null);
			} catch (Exception e) {}
			if (port == null) port = TEHelper.getStringPreferenceValue(prefGdbsPort);
			// The chosen port is moved to the front together with its mapped port, so the pairing
			// survives. An index of 0 means it is already first, and -1 means it is not in the
			// list; in both cases the order is kept.
			int idx = ports.indexOf(port);
			if (idx > 0) {
				ports.remove(idx);
				ports.add(0, port);
				String mapped = mappedPorts.remove(idx);
				mappedPorts.add(0, mapped);
			}
		} else if (ports.size() > 0 && mappedPorts.get(0) == null) {
			// in non-QEMU targets leave first port unmapped or calculate from TCF
			try {
				// A non-numeric first port, or a non-numeric TCF port, throws
				// NumberFormatException below. That is caught and leaves the first mapped port
				// null.
				int port = Integer.parseInt(ports.get(0));
				IPropertiesAccessService service = ServiceManager.getInstance().getService(peerNode, IPropertiesAccessService.class);
				if (service != null) {
					String portProp = (String)service.getTargetAddress(peerNode).get("port");
					if (portProp != null) {
						// The TCF port's distance from 4447 is used as a uniform shift for the
						// first gdbserver port. For example, TCF port 4547 gives offset 100, so
						// remote port 2345 is mapped to 2445. Only positive multiples of 100 are
						// applied; any other offset leaves the first port unmapped.
						int offset = Integer.parseInt(portProp) - 4447;
						if (offset > 0 && (offset % 100) == 0) {
							mappedPorts.set(0, String.valueOf(port + offset));
						}
					}
				}
			} catch (NumberFormatException e) {}
		}

		storeGDBServerPorts(ports, mappedPorts, mapPorts, wc);
	}

	/**
	 * Replaces empty strings with null in the given list itself, so the list must support set(). A
	 * null list is returned as is.
	 */
	private List<String> nullifyContent(List<String> list) {
		if (list != null) {
			ListIterator<String> lit = list.listIterator();
			while (lit.hasNext()) {
				String val = lit.next();
				lit.set(nullify(val));
			}
			return list;
		}
		return list;
	}

	/**
	 * Treats both null and "" as "not set", returning null for either.
	 */
	protected String nullify(String val) {
		if (val != null && val.length() > 0) return val;
		return null;
	}

	private void storeGDBServerPorts(List<String> ports, List<String> mappedPorts, boolean mapPorts, ILaunchConfigurationWorkingCopy wc) {
		int size = ports.size();
		// Callers must pass lists of equal size, since index i of mappedPorts belongs to index i
		// of ports. The QEMU loop adds in pairs, and the preference path pads and trims both lists
		// to match.
		Assert.isTrue(mappedPorts.size() == size);
		if (size == 0) return;

		// Port mapping is switched off when the first remote port equals its mapped port. A null
		// first mapped port never equals the port, so it leaves the flag unchanged.
		mapPorts = mapPorts && !ports.get(0).equals(mappedPorts.get(0));

		wc.setAttribute(IRemoteTEConfigurationConstants.ATTR_GDBSERVER_PORT, ports.get(0));
		// With mapping off, the mapped port attribute is set to null instead of holding a stale
		// value.
		wc.setAttribute(IRemoteTEConfigurationConstants.ATTR_GDBSERVER_PORT_MAPPED_TO, mapPorts ? mappedPorts.get(0) : null);

		// With only one port, any earlier alternatives are removed so that values from a previous
		// save do not linger.
		if (size == 1) {
			wc.removeAttribute(IRemoteTEConfigurationConstants.ATTR_GDBSERVER_PORT_ALTERNATIVES);
			wc.removeAttribute(IRemoteTEConfigurationConstants.ATTR_GDBSERVER_PORT_MAPPED_TO_ALTERNATIVES);
		} else {
			wc.setAttribute(IRemoteTEConfigurationConstants.ATTR_GDBSERVER_PORT_ALTERNATIVES, ports.subList(1, size));
			wc.setAttribute(IRemoteTEConfigurationConstants.ATTR_GDBSERVER_PORT_MAPPED_TO_ALTERNATIVES, mapPorts ? mappedPorts.subList(1, size) : null);
		}
	}

}
