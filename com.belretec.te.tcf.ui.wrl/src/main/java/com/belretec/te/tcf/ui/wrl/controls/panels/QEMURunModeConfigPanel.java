/*
 * Builds the QEMU simulator "run" mode panel. It places a platform project root directory chooser
 * above the inherited controls and moves simulator properties, address, proxy, transport and root
 * values between the panel data and the advanced data container. The nested chooser validates that
 * the root has readable "sysroots" and "export/dist" subdirectories. It fills its history from
 * saved dialog settings, open platform projects and the "sysroots" preference, and keeps that list
 * current through a workspace listener that is registered on restore and removed on dispose.
 * doSetupPanel must create the chooser before setup, validation or root-change handling use it.
 */
package com.belretec.te.tcf.ui.wrl.controls.panels;

import com.belretec.core.installregistry.IWRInstallRegistry;
import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.te.tcf.core.wrl.WRLinuxUtils;
import com.belretec.te.tcf.core.wrl.simulator.ConfigurationElement;
import com.belretec.te.tcf.ui.controls.panels.AbstractAdvancedConfigPanel;
import com.belretec.te.tcf.ui.wrl.WRLinuxUIUtils;
import com.belretec.te.tcf.ui.wrl.nls.Messages;
import com.belretec.te.tcf.ui.wrl.sections.QEMUSimulatorConfigSection;
import com.belretec.wrlinux.core.WRLinuxCorePlugin;
import com.belretec.wrlinux.core.model.WRLinuxProjectAttributes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.persistence.utils.DataHelper;
import org.eclipse.tcf.te.runtime.properties.PropertiesContainer;
import org.eclipse.tcf.te.runtime.services.interfaces.ISimulatorService;
import org.eclipse.tcf.te.runtime.utils.Host;
import org.eclipse.tcf.te.tcf.locator.utils.SimulatorUtils;
import org.eclipse.tcf.te.ui.controls.BaseWizardConfigurationPanelControl;
import org.eclipse.tcf.te.ui.controls.file.DirectorySelectionControl;
import org.eclipse.tcf.te.ui.controls.validator.DirectoryNameValidator;
import org.eclipse.tcf.te.ui.controls.validator.Validator;
import org.eclipse.tcf.te.ui.forms.parts.AbstractSection;
import org.eclipse.tcf.te.ui.jface.interfaces.IValidatingContainer;
import org.eclipse.tcf.te.ui.swt.DisplayUtil;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * QEMURunModeConfigPanel
 */
public class QEMURunModeConfigPanel extends AbstractAdvancedConfigPanel {

	/**
	 * The platform project root directory chooser.
	 */
	protected class PlatformPrjRootControl extends DirectorySelectionControl {

		// The list of valid Wind River project roots
		final List<String> platformPrjRoots = new CopyOnWriteArrayList<String>();

		// The resource change listener
		private IResourceChangeListener resourceChangeListener = null;

		/* default */String[] historyEntries = null;

		/**
		 * Constructor.
		 *
		 * @param parentPage
		 *            The parent wizard page.
		 */
		public PlatformPrjRootControl(IDialogPage parentPage) {
			super(parentPage);
		}

		@Override
		public void dispose() {
			// Removes the listener added in doRestoreWidgetValues and resets the field to null, so
			// a later restore registers a fresh listener instead of skipping registration.
			if (resourceChangeListener != null) {
				ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
				resourceChangeListener = null;
			}

			super.dispose();
		}

		@Override
		public void modifyText(ModifyEvent e) {
			// Pushes the new text into the advanced data before reporting the change, so the panel
			// sees the updated root when it recomputes its state.
			super.modifyText(e);
			QEMURunModeConfigPanel.this.onPlatformProjectRootChanged();
			QEMURunModeConfigPanel.this.dataChanged(e);
		}

		/**
		 * The chooser is created with a null parent page in doSetupPanel, so its validation
		 * messages are routed to the enclosing panel's container.
		 */
		public IValidatingContainer getValidatingContainer() {
			return QEMURunModeConfigPanel.this.getValidatingContainer();
		}

		/**
		 * Must match the literal "PlatformPrjRoot" key that the panel itself uses for data and
		 * advanced data.
		 */
		protected String getPropertiesKey() {
			return "PlatformPrjRoot"; //$NON-NLS-1$
		}

		@Override
		public void extractData(IPropertiesContainer data) {
			// The base call writes the raw text under "PlatformPrjRoot". It is then replaced with
			// the resolved project root when WRLinuxUIUtils finds one; otherwise the raw path
			// stays as typed.
			super.extractData(data);
			String projectRootDirPath = WRLinuxUIUtils.getWRProjectRootDir(data.getStringProperty("PlatformPrjRoot")); //$NON-NLS-1$
			if (projectRootDirPath != null) {
				data.setProperty("PlatformPrjRoot", projectRootDirPath); //$NON-NLS-1$
			}
		}

		protected Validator doCreateEditFieldValidator() {
			// On top of mandatory, existing and readable, the directory must contain the two
			// subdirectories checked below; both checks run against the resolved root rather than
			// the typed path.
			return new DirectoryNameValidator(DirectoryNameValidator.ATTR_MANDATORY | DirectoryNameValidator.ATTR_MUST_EXIST | DirectoryNameValidator.ATTR_CAN_READ) {
				@Override
				public boolean isValid(String newFile) {
					boolean valid = super.isValid(newFile);

					if (valid) {

						// The project root directory
						String wsProjectRootDir = WRLinuxUIUtils.getWRProjectRootDir(newFile);
						// If the typed path resolves to a project root directory, the subdirectory
						// checks use that root; otherwise they use the typed path unchanged.
						if (wsProjectRootDir != null) {
							newFile = wsProjectRootDir;
						}

						// Get the sysroot directory
						IPath path = new Path(newFile).append("sysroots"); //$NON-NLS-1$

						// Check for read access on the sysroot
						if (!path.toFile().canRead()) {
							// The message names the missing "sysroots" subdirectory and uses a
							// Windows-specific wording on Windows hosts.
							setMessage(NLS.bind(Host.isWindowsHost() ? Messages.RealTargetConfigPanel_platformPrjRoot_invalid_windows : Messages.RealTargetConfigPanel_platformPrjRoot_invalid, "sysroots"), IMessageProvider.ERROR); //$NON-NLS-1$
							valid = false;
						}
					}

					// Runs only if the sysroots check passed, so one error message at most is set.
					// Example: a root with "sysroots" but no readable "export/dist" fails with the
					// root file system message.
					if (valid) {

						// Get the export directory
						IPath path = new Path(newFile).append("export/dist"); //$NON-NLS-1$

						// Check for read access on the export directory
						if (!path.toFile().canRead()) {
							setMessage(Messages.QEMUConfigPanel_rootFS_invalid, IMessageProvider.ERROR);
							valid = false;
						}
					}

					return valid;
				}
			};
		}

		@Override
		public void doSaveWidgetValues(IDialogSettings settings, String idPrefix) {
			// Saves history only for non-blank text that is not already one of the automatically
			// collected roots. The trimmed value is compared, so auto-discovered entries are not
			// persisted a second time.
			String root = getEditFieldControlText();
			if (root.trim().length() > 0 && !platformPrjRoots.contains(root.trim()))
				super.doSaveWidgetValues(settings, idPrefix);
		}

		@Override
		public void doRestoreWidgetValues(IDialogSettings settings, String idPrefix) {
			// Kept in a field because every later history refresh, including those from the
			// resource listener, merges these saved entries ahead of the collected roots.
			historyEntries = getHistory(settings, idPrefix);

			// The list is rebuilt from scratch on each restore, so roots of projects closed or
			// deleted since the last restore do not linger.
			super.doRestoreWidgetValues(settings, idPrefix);

			// Clear the existing list of platform project roots
			platformPrjRoots.clear();

			// Collect all known project roots
			IWorkspaceRoot ws = ResourcesPlugin.getWorkspace().getRoot();
			for (IProject project : ws.getProjects()) {
				// Only open projects whose type is "PlatformProject" contribute; a null root
				// directory and duplicate roots are skipped.
				if (project.isOpen() && "PlatformProject".equals(WRProjectPropertyManager.getInstance().getProjectType(project))) { //$NON-NLS-1$
					WRLinuxProjectAttributes attributes = new WRLinuxProjectAttributes(project);
					IPath rootDir = attributes.getRootDir();
					if (rootDir != null && !platformPrjRoots.contains(rootDir.toString())) {
						platformPrjRoots.add(rootDir.toString());
					}
				}
			}

			// Get the sysroots preference value
			String sysrootPrefValue = WRLinuxCorePlugin.getPreferences().get("sysroots", null); //$NON-NLS-1$
			if (sysrootPrefValue != null && sysrootPrefValue.length() > 0) {
				// The preference is a comma-separated list, and each entry is trimmed before the
				// duplicate check. Example: "/a, /b" adds "/a" and "/b".
				String[] sysroots = sysrootPrefValue.split(","); //$NON-NLS-1$
				if (sysroots.length > 0) {
					for (String sysroot : sysroots) {
						if (!platformPrjRoots.contains(sysroot.trim())) {
							platformPrjRoots.add(sysroot.trim());
						}
					}
				}
			}

			// Applies the merged history now; the listener below keeps it updated afterwards.
			updateEditFieldControlHistory(historyEntries);

			// The listener is created only once per control, however often restore runs, until
			// dispose clears it.
			if (resourceChangeListener == null) {
				resourceChangeListener = new IResourceChangeListener() {
					@Override
					public void resourceChanged(IResourceChangeEvent event) {
						// Before a project closes or is deleted, its root is dropped from the
						// list, and the combo is refreshed only if an entry was actually removed.
						if (IResourceChangeEvent.PRE_CLOSE == event.getType() || IResourceChangeEvent.PRE_DELETE == event.getType()) {
							IResource r = event.getResource();
							if (r instanceof IProject) {
								WRLinuxProjectAttributes attributes = new WRLinuxProjectAttributes((IProject)r);
								IPath rootDir = attributes.getRootDir();
								if (rootDir != null && platformPrjRoots.remove(rootDir.toString())) {
									updateEditFieldControlHistory(historyEntries);
								}
							}
						}
						else if (IResourceChangeEvent.POST_CHANGE == event.getType()) {
							// After a change, the delta is walked down to project level only, and
							// a project's root is added when its open state changed and it is now
							// open.
							IResourceDelta delta = event.getDelta();
							if (delta != null && IResourceDelta.CHANGED == delta.getKind()) {
								try {
									delta.accept(new IResourceDeltaVisitor() {
										@Override
										public boolean visit(IResourceDelta delta) throws CoreException {
											boolean visitChildren = true;
											IResource r = delta.getResource();
											if (r instanceof IProject) {
												// Children of a project are never visited, because
												// only the project-level OPEN flag matters here.
												visitChildren = false;
												if ((delta.getFlags() & IResourceDelta.OPEN) != 0 && ((IProject)r).isOpen()) {
													WRLinuxProjectAttributes attributes = new WRLinuxProjectAttributes((IProject)r);
													IPath rootDir = attributes.getRootDir();
													if (rootDir != null && !platformPrjRoots.contains(rootDir.toString().trim())) {
														platformPrjRoots.add(rootDir.toString().trim());
														updateEditFieldControlHistory(historyEntries);
													}
												}
											}
											return visitChildren;
										}
									}, IContainer.EXCLUDE_DERIVED);
								}
								catch (CoreException e) {/*ignored on purpose*/}
							}
						}
					}
				};
				ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChangeListener, IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE);
			}
		}

		/* default */ void updateEditFieldControlHistory(final String[] historyEntries) {
			// Builds the combo items with the saved history first and then each collected root not
			// already present.
			Runnable r = new Runnable() {
				@Override
				public void run() {
					if (hasHistory()) {
						// Construct the full list including the history entries
						final List<String> items = new ArrayList<String>(Arrays.asList(historyEntries != null ? historyEntries : new String[0]));
						for (String root : platformPrjRoots) {
							if (!items.contains(root)) {
								items.add(root);
							}
						}
						setEditFieldControlHistory(items.toArray(new String[items.size()]));
						// If the field is empty, the first item becomes the text. Example: history
						// ["/h"] and roots ["/a", "/h"] give items ["/h", "/a"], so an empty field
						// gets "/h".
						if (items.size() > 0 && "".equals(getEditFieldControlText())) { //$NON-NLS-1$
							setEditFieldControlText(items.get(0));
						}
					}
				}
			};

			// Resource events can arrive on a non-UI thread; with no display bound to the current
			// thread, the update is posted to the UI thread, otherwise it runs directly.
			if (Display.findDisplay(Thread.currentThread()) == null) {
				DisplayUtil.safeAsyncExec(r);
			} else {
				r.run();
			}
		}
	}

	/**
	 * Platform project root control.
	 */
	private PlatformPrjRootControl platformPrjRootControl;

	/**
	 * Constructor.
	 */
	public QEMURunModeConfigPanel(BaseWizardConfigurationPanelControl parentPageControl) {
		// The service id passed here is the QEMU simulator service id that doSetupData and
		// doSetupAdvancedData also look up.
		super(parentPageControl, "wrlinux", "sim", "com.belretec.te.tcf.core.wrl.services.simulator.qemu", "run");
	}

	@Override
	public void dispose() {
		// Disposes the chooser first so its workspace listener is removed before the base panel is
		// torn down.
		if (platformPrjRootControl != null) {
			platformPrjRootControl.dispose();
			platformPrjRootControl = null;
		}
		super.dispose();
	}

	protected boolean doShowStartDebugger() {
		return false;
	}

	protected boolean doShowPingTimeout() {
		return false;
	}

	@Override
	protected AbstractSection[] getAdvancedSections(IManagedForm form, Composite parent) {
		List<AbstractSection> sections = new ArrayList<AbstractSection>();
		sections.add(new QEMUSimulatorConfigSection(form, parent, getContext()));
		sections.addAll(Arrays.asList(super.getAdvancedSections(form, parent)));
		return sections.toArray(new AbstractSection[sections.size()]);
	}

	@Override
	protected void doSetupAdvancedData(IPropertiesContainer advancedData, IPropertiesContainer data) {
		// Copies the encoded simulator properties, has the QEMU service derive address values from
		// them into the advanced data, then copies the platform root.
		super.doSetupAdvancedData(advancedData, data);
		advancedData.setProperty("SimulatorProperties", data.getStringProperty("SimulatorProperties")); //$NON-NLS-1$ //$NON-NLS-2$
		ISimulatorService service = SimulatorUtils.getSimulatorService(getContext(), "com.belretec.te.tcf.core.wrl.services.simulator.qemu");
		service.getSimulatorAddress(getContext(), data.getStringProperty("SimulatorProperties"), advancedData); //$NON-NLS-1$
		advancedData.setProperty("PlatformPrjRoot", data.getProperty("PlatformPrjRoot")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected void doUpdateAdvancedData(IPropertiesContainer advancedData, IPropertiesContainer data) {
		super.doUpdateAdvancedData(advancedData, data);
		// Both values are copied only when isSamePanelGroup accepts the data; the simulator
		// properties additionally require the key to be present.
		if (data.containsKey("SimulatorProperties") && isSamePanelGroup(data)) { //$NON-NLS-1$
			advancedData.setProperty("SimulatorProperties", data.getStringProperty("SimulatorProperties")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (isSamePanelGroup(data)) {
			advancedData.setProperty("PlatformPrjRoot", data.getProperty("PlatformPrjRoot")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	protected void doExtractAdvancedData(IPropertiesContainer advancedData, IPropertiesContainer data) {
		super.doExtractAdvancedData(advancedData, data);
		// Copies six values back into the panel data; the platform root is not among them, because
		// doExtractData takes it from the chooser.
		data.setProperty("SimulatorProperties", advancedData.getStringProperty("SimulatorProperties")); //$NON-NLS-1$ //$NON-NLS-2$
		data.setProperty("Proxies", advancedData.getStringProperty("Proxies")); //$NON-NLS-1$ //$NON-NLS-2$
		data.setProperty("Host", advancedData.getStringProperty("Host")); //$NON-NLS-1$ //$NON-NLS-2$
		data.setProperty("Port", advancedData.getStringProperty("Port")); //$NON-NLS-1$ //$NON-NLS-2$
		data.setProperty("autoPort", advancedData.getBooleanProperty("autoPort")); //$NON-NLS-1$ //$NON-NLS-2$
		data.setProperty("TransportName", advancedData.getStringProperty("TransportName")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected boolean advancedDataChanged(IPropertiesContainer advancedData, IPropertiesContainer originalData, TypedEvent e) {
		boolean isDirty = super.advancedDataChanged(advancedData, originalData, e);

		Object oldData = originalData.getStringProperty("SimulatorProperties"); //$NON-NLS-1$
		Object newData = advancedData.getStringProperty("SimulatorProperties"); //$NON-NLS-1$

		// A null-safe inequality: old null with new non-null counts as changed, while two nulls
		// count as unchanged. Example: "a" to null is changed because "a".equals(null) is false.
		isDirty |= (oldData == null && newData != null) || (oldData != null && !oldData.equals(newData));

		oldData = originalData.getStringProperty("Proxies"); //$NON-NLS-1$
		newData = advancedData.getStringProperty("Proxies"); //$NON-NLS-1$

		isDirty |= (oldData == null && newData != null) || (oldData != null && !oldData.equals(newData));

		oldData = originalData.getStringProperty("TransportName"); //$NON-NLS-1$
		newData = advancedData.getStringProperty("TransportName"); //$NON-NLS-1$

		isDirty |= (oldData == null && newData != null) || (oldData != null && !oldData.equals(newData));

		boolean oldBoolean = originalData.getBooleanProperty("autoPort"); //$NON-NLS-1$
		boolean newBoolean = advancedData.getBooleanProperty("autoPort"); //$NON-NLS-1$

		// XOR marks any toggle of autoPort as dirty, in either direction.
		isDirty |= oldBoolean ^ newBoolean;
		/* Check Host and Port properties only if autoPort is disabled */
		if (!newBoolean) {
			// With autoPort enabled, edits to Host or Port alone never make the panel dirty.
			oldData = originalData.getStringProperty("Host"); //$NON-NLS-1$
			newData = advancedData.getStringProperty("Host"); //$NON-NLS-1$

			isDirty |= (oldData == null && newData != null) || (oldData != null && !oldData.equals(newData));

			oldData = originalData.getStringProperty("Port"); //$NON-NLS-1$
			newData = advancedData.getStringProperty("Port"); //$NON-NLS-1$

			isDirty |= (oldData == null && newData != null) || (oldData != null && !oldData.equals(newData));
		}

		return isDirty;
	}

	@Override
	protected void doSetupPanel(Composite parent, FormToolkit toolkit) {
		// The chooser sits in its own zero-margin composite spanning three columns of the parent
		// grid.
		Composite panel = toolkit.createComposite(parent);
		panel.setBackground(parent.getBackground());
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		panel.setLayout(layout);
		GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		layoutData.horizontalSpan = 3;
		panel.setLayoutData(layoutData);

		// Created before super.doSetupPanel so it appears above the inherited controls.
		platformPrjRootControl = new PlatformPrjRootControl(null);
		platformPrjRootControl.setFormToolkit(toolkit);
		platformPrjRootControl.setEditFieldLabel(Host.isWindowsHost() ? Messages.RealTargetConfigPanel_platformPrjRoot_label_windows : Messages.RealTargetConfigPanel_platformPrjRoot_label);
		platformPrjRootControl.setParentControlIsInnerPanel(true);
		platformPrjRootControl.setupPanel(panel);

		// Horizontal filler in between
		Label spacer = new Label(parent, SWT.NONE);
		// A five-pixel filler row spanning three columns separates the chooser from the controls
		// added by the base panel.
		GridData gd = new GridData();
		gd.horizontalSpan = 3;
		gd.heightHint = 5;
		spacer.setLayoutData(gd);

		super.doSetupPanel(parent, toolkit);
	}

	final static Pattern KERNEL_IMAGE_PATTERN = Pattern.compile(".*-vmlinux-symbols-.*"); //$NON-NLS-1$

	/**
	 *
	 * {@inheritDoc}
	 */
	@Override
	protected void doSetupData(IPropertiesContainer data) {
		// If no simulator properties are present or they belong to another simulator type,
		// initialize them from the defaults of the QEMU simulator service
		if (!data.containsKey("SimulatorProperties") || !"com.belretec.te.tcf.core.wrl.services.simulator.qemu".equals(data.getStringProperty("SimulatorType"))) { //$NON-NLS-1$ //$NON-NLS-2$
			// The incoming container is not modified here. A copy receives the QEMU defaults and
			// the service's address values, and that copy replaces the local data variable for the
			// rest of the method.
			IPropertiesContainer newData = new PropertiesContainer();
			newData.setProperties(data.getProperties());

			// Start with the default config returned by the simulator service
			ISimulatorService service = SimulatorUtils.getSimulatorService(getContext(), "com.belretec.te.tcf.core.wrl.services.simulator.qemu");
			String config = service.getDefaultConfig();

			// Decode the config
			IPropertiesContainer simProps = DataHelper.decodePropertiesContainer(config);

			// Set the encoded config
			newData.setProperty("SimulatorProperties", DataHelper.encodePropertiesContainer(simProps)); //$NON-NLS-1$

			// Set the simulator address default values
			newData = service.getSimulatorAddress(getContext(), config, newData);

			// Store the effective configuration
			data = newData;
		}

		// Now the advanced data has been initialized, apply it to the
		// simple panel data
		super.doSetupData(data);

		// Complete the configuration
		if (platformPrjRootControl != null) {
			// A stored root is loaded into the chooser. Without one, the chooser's current text is
			// pushed into the advanced data, or cleared there if that text is invalid.
			if (data.containsKey("PlatformPrjRoot")) { //$NON-NLS-1$
				platformPrjRootControl.setupData(data);
			} else {
				// Apply the initial "PlatformPrjRoot" value from the control
				onPlatformProjectRootChanged();
			}
		}
	}

	@Override
	protected void doExtractData(IPropertiesContainer data) {
		// The chooser's extractData overwrites "PlatformPrjRoot" with the resolved project root
		// when one is found.
		super.doExtractData(data);
		if (platformPrjRootControl != null) {
			platformPrjRootControl.extractData(data);
		}
	}

	/* default */ String lastCheckedPlatformProjectRoot = null;

	@Override
	public boolean isValid() {
		boolean valid = super.isValid();

		// The QEMU configuration lookup below runs only when the chooser itself is valid, but it
		// runs even if the base validation already failed.
		valid &= checkIsValid(platformPrjRootControl);

		if (platformPrjRootControl != null && platformPrjRootControl.isValid()) {
			String platformProjectRoot = platformPrjRootControl.getEditFieldControlText();
			String wsProjectRootDir = WRLinuxUIUtils.getWRProjectRootDir(platformProjectRoot);
			if (wsProjectRootDir != null) {
				platformProjectRoot = wsProjectRootDir;
			}
			// The configuration lookup runs only when the normalized root differs from the last
			// root checked. Repeated validation of a root whose configuration was found skips it.
			if (!platformProjectRoot.equals(lastCheckedPlatformProjectRoot)) {
				lastCheckedPlatformProjectRoot = platformProjectRoot;
				String config = getAdvancedData().getStringProperty("SimulatorProperties");
				IPropertiesContainer simProperties = DataHelper.decodePropertiesContainer(config);
				// Instance number and platform come from the advanced data's encoded simulator
				// properties, so the lookup reflects what the QEMU section currently holds.
				int instanceNr = simProperties.getIntProperty("instanceNr"); //$NON-NLS-1$
				IWRInstallRegistry.IWRPlatform platform = WRLinuxUtils.getPlatform(simProperties.getStringProperty("platform")); //$NON-NLS-1$
				ConfigurationElement configElement = WRLinuxUtils.getQEMUConfiguration(instanceNr, lastCheckedPlatformProjectRoot, getContext(), platform);
				if (configElement == null) {
					// Not cached: the next validation looks the root up again.
					lastCheckedPlatformProjectRoot = null;
					valid = false;
					setMessage(Messages.ConfigurationOptionsControl_error_missingConfiguration, IMessageProvider.ERROR);
				}
			}
		}
		return valid;
	}

	/**
	 * Called if the project root has been changed.
	 */
	protected void onPlatformProjectRootChanged() {
		// An invalid root is stored as null, so the advanced data never carries an unvalidated
		// path; a valid root is stored as typed, and resolution happens only in extractData.
		if (!platformPrjRootControl.isValid()) {
			getAdvancedData().setProperty("PlatformPrjRoot", null);
			return;
		}
		getAdvancedData().setProperty("PlatformPrjRoot", platformPrjRootControl.getEditFieldControlText());
	}

	@Override
	public boolean dataChanged(IPropertiesContainer data, TypedEvent e) {
		// The dirty state combines the base panel's result with the chooser's own comparison
		// against the data.
		boolean isDirty = super.dataChanged(data, e);
		if (platformPrjRootControl != null) {
			isDirty |= platformPrjRootControl.checkDataChanged(data);
		}
		return isDirty;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		if (platformPrjRootControl != null) platformPrjRootControl.setEnabled(enabled);
	}

	@Override
	public void doSaveWidgetValues(IDialogSettings settings, String idPrefix) {
		// The chooser saves after the panel and itself skips blank text and auto-collected roots.
		super.doSaveWidgetValues(settings, idPrefix);
		if (platformPrjRootControl != null) {
			platformPrjRootControl.saveWidgetValues(settings, idPrefix);
		}
	}

	@Override
	public void doRestoreWidgetValues(IDialogSettings settings, String idPrefix) {
		// Restoring the chooser also rebuilds its root list and registers the workspace listener,
		// so live history updates begin only after this runs.
		super.doRestoreWidgetValues(settings, idPrefix);
		if (platformPrjRootControl != null) {
			platformPrjRootControl.restoreWidgetValues(settings, idPrefix);
		}
	}
}
