/*
 * Builds a run-mode target panel with an address field and a platform project root directory
 * field, plus advanced sections that hold kernel image and root file system paths. When the root
 * changes, onPlatformProjectRootChanged moves those two advanced paths under the new root or
 * guesses them from it. The root field's dropdown merges saved history with the root directories
 * of open platform projects and of the "sysroots" preference, and a workspace listener keeps that
 * list current as projects open, close or are deleted. Setup, extract, validation, dirty checks,
 * enablement, save and restore each call the base class first and then both controls.
 */
package com.belretec.te.tcf.ui.wrl.controls.panels;

import com.belretec.pb.core.api.project.WRProjectPropertyManager;
import com.belretec.te.tcf.ui.controls.AddressSelectionControl;
import com.belretec.te.tcf.ui.controls.ConfigurationPanelControl;
import com.belretec.te.tcf.ui.controls.panels.AbstractAdvancedConfigPanel;
import com.belretec.te.tcf.ui.wrl.WRLinuxUIUtils;
import com.belretec.te.tcf.ui.wrl.nls.Messages;
import com.belretec.te.tcf.ui.wrl.sections.AdvancedConfigSection;
import com.belretec.wrlinux.core.WRLinuxCorePlugin;
import com.belretec.wrlinux.core.model.WRLinuxProjectAttributes;

import java.io.File;
import java.io.FilenameFilter;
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
import org.eclipse.tcf.te.runtime.utils.Host;
import org.eclipse.tcf.te.ui.controls.BaseWizardConfigurationPanelControl;
import org.eclipse.tcf.te.ui.controls.file.DirectorySelectionControl;
import org.eclipse.tcf.te.ui.controls.validator.DirectoryNameValidator;
import org.eclipse.tcf.te.ui.controls.validator.Validator;
import org.eclipse.tcf.te.ui.forms.parts.AbstractSection;
import org.eclipse.tcf.te.ui.jface.interfaces.IValidatingContainer;
import org.eclipse.tcf.te.ui.swt.DisplayUtil;
import org.eclipse.tcf.te.ui.swt.SWTControlUtil;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * WR Linux target configuration panel implementation.
 */
public class WRLinuxRunModeConfigPanel extends AbstractAdvancedConfigPanel {
	/**
	 * Directory field for the platform project root; its history combines manually typed entries
	 * with discovered roots, and every edit drives the outer panel's root-change handling.
	 */
	protected class PlatformPrjRootControl extends DirectorySelectionControl {
		/**
		 * Written by the resource listener, which may run off the UI thread, and iterated by the
		 * history runnable; a copy-on-write list lets iteration proceed without locking.
		 */
		final List<String> platformPrjRoots = new CopyOnWriteArrayList<String>();
		/**
		 * Registered once in doRestoreWidgetValues and removed in dispose.
		 */
		private IResourceChangeListener resourceChangeListener = null;
		/**
		 * Saved history captured at restore; each history rebuild starts from it and appends
		 * discovered roots after it.
		 */
		String[] historyEntries = null;

		public PlatformPrjRootControl(IDialogPage parentPage) {
			super(parentPage);
		}

		@Override
		public void dispose() {
			// Remove the resource change listener
			if (resourceChangeListener != null) {
				// Removed before super.dispose so the workspace stops calling into a control whose
				// widgets are gone.
				ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
				resourceChangeListener = null;
			}
			super.dispose();
		}

		@Override
		public void modifyText(ModifyEvent e) {
			// Order matters: the base updates control state first, then the root handler reads the
			// new text and adjusts advanced data, and only then is the dirty state recomputed.
			super.modifyText(e);
			WRLinuxRunModeConfigPanel.this.onPlatformProjectRootChanged();
			WRLinuxRunModeConfigPanel.this.dataChanged(e);
		}

		public IValidatingContainer getValidatingContainer() {
			return WRLinuxRunModeConfigPanel.this.getValidatingContainer();
		}

		protected String getPropertiesKey() {
			return "PlatformPrjRoot";
		}

		@Override
		public void extractData(IPropertiesContainer data) {
			super.extractData(data);
			// The base wrote the raw field text under "PlatformPrjRoot"; it is replaced by the
			// resolved project root only when one is found, otherwise the raw text stays.
			String projectRootDirPath = WRLinuxUIUtils.getWRProjectRootDir(data.getStringProperty("PlatformPrjRoot"));
			if (projectRootDirPath != null)
				data.setProperty("PlatformPrjRoot", projectRootDirPath);
		}

		/**
		 * Beyond an existing, readable, mandatory directory, a readable "sysroots" subdirectory is
		 * required, either under the entered path or under its resolved project root. Example:
		 * /a/b has no sysroots but resolves to /a, which has /a/sysroots, so it is valid.
		 */
		protected Validator doCreateEditFieldValidator() {
			return new DirectoryNameValidator(DirectoryNameValidator.ATTR_MANDATORY | DirectoryNameValidator.ATTR_MUST_EXIST | DirectoryNameValidator.ATTR_CAN_READ) {
				@Override
				public boolean isValid(String newFile) {
					boolean valid = super.isValid(newFile);

					// If valid, do an extra check if this is a valid
					// project root directory.
					if (valid) {
						String pathSuffix = "sysroots";

						// Check if there is a sysroots sub-directory
						IPath path = new Path(newFile).append(pathSuffix);
						if (!path.toFile().canRead()) {
							String wsProjectRootDir = WRLinuxUIUtils.getWRProjectRootDir(newFile);
							if (wsProjectRootDir != null) {
								path = new Path(wsProjectRootDir).append(pathSuffix);
								if (path.toFile().canRead())
									return valid;
							}

							// The error text is chosen by host OS and filled with the missing
							// suffix.
							setMessage(NLS.bind(Host.isWindowsHost() ? Messages.RealTargetConfigPanel_platformPrjRoot_invalid_windows
									: Messages.RealTargetConfigPanel_platformPrjRoot_invalid, pathSuffix), IMessageProvider.ERROR);
							valid = false;
						}
					}

					return valid;
				}
			};
		}

		@Override
		public void doSaveWidgetValues(IDialogSettings settings, String idPrefix) {
			// Blank values and discovered roots are not persisted, so the saved history holds only
			// typed entries; discovered roots are found again on every restore.
			String root = getEditFieldControlText();
			if (root.trim().length() > 0 && !platformPrjRoots.contains(root.trim())) {
				super.doSaveWidgetValues(settings, idPrefix);
			}
		}

		@Override
		public void doRestoreWidgetValues(IDialogSettings settings, String idPrefix) {
			// Captured before the base restore so the saved entries can serve as the base of every
			// later history rebuild.
			historyEntries = getHistory(settings, idPrefix);
			super.doRestoreWidgetValues(settings, idPrefix);
			// Rebuilt from scratch so repeated restores do not accumulate stale roots.
			platformPrjRoots.clear();
			// add platform projects in workspace
			{
				IWorkspaceRoot ws = ResourcesPlugin.getWorkspace().getRoot();
				for (IProject project : ws.getProjects()) {
					if (project.isOpen()) {
						// Only open projects typed "PlatformProject" count; duplicate root
						// directories are skipped.
						if ("PlatformProject".equals(WRProjectPropertyManager.getInstance().getProjectType(project))) {
							WRLinuxProjectAttributes attributes = new WRLinuxProjectAttributes(project);
							IPath rootDir = attributes.getRootDir();
							if (rootDir != null && !platformPrjRoots.contains(rootDir.toString())) {
								platformPrjRoots.add(rootDir.toString());
							}
						}
					}
				}
			}
			// add platform project roots defined in the sysroots preference
			{
				String sysrootPrefValue = WRLinuxCorePlugin.getPreferences().get("sysroots", null);
				if (sysrootPrefValue != null && sysrootPrefValue.length() > 0) {
					// Comma-separated list; each entry is trimmed, so " /x , /y" yields "/x" and
					// "/y".
					String[] sysroots = sysrootPrefValue.split(",");//$NON-NLS-1$
					if (sysroots.length > 0) {
						for (String sysroot : sysroots) {
							if (!platformPrjRoots.contains(sysroot.trim())) {
								platformPrjRoots.add(sysroot.trim());
							}
						}
					}
				}
			}
			updateEditFieldControlHistory(historyEntries);

			// Guard so repeated restores do not register a second listener.
			if (resourceChangeListener == null) {
				resourceChangeListener = new IResourceChangeListener() {
					public void resourceChanged(IResourceChangeEvent event) {
						// Before a project closes or is deleted, its root is dropped and the
						// history rebuilt, but only if that root was in the list.
						if (IResourceChangeEvent.PRE_CLOSE == event.getType() || IResourceChangeEvent.PRE_DELETE == event.getType()) {
							IResource r = event.getResource();
							if (r instanceof IProject) {
								WRLinuxProjectAttributes attributes = new WRLinuxProjectAttributes((IProject) r);
								IPath rootDir = attributes.getRootDir();
								if (rootDir != null && platformPrjRoots.remove(rootDir.toString())) {
									updateEditFieldControlHistory(historyEntries);
								}
							}
						} else if (IResourceChangeEvent.POST_CHANGE == event.getType()) {
							IResourceDelta delta = event.getDelta();
							// Only a CHANGED root delta is walked, which covers projects being
							// opened.
							if (null != delta && IResourceDelta.CHANGED == delta.getKind()) {
								try {
									delta.accept(new IResourceDeltaVisitor() {
										public boolean visit(IResourceDelta delta) throws CoreException {
											IResource r = delta.getResource();
											boolean isProject = r instanceof IProject;
											// Reacts to projects whose open state flipped and that
											// are now open, adding their root if new.
											if (isProject && (delta.getFlags() & IResourceDelta.OPEN) != 0) {
												if (((IProject) r).isOpen()) {
													WRLinuxProjectAttributes attributes = new WRLinuxProjectAttributes((IProject) r);
													IPath rootDir = attributes.getRootDir();
													if (rootDir != null && !platformPrjRoots.contains(rootDir.toString().trim())) {
														platformPrjRoots.add(rootDir.toString().trim());
														updateEditFieldControlHistory(historyEntries);
													}
												}
											}
											// Returning false for projects stops the walk at
											// project level; the workspace root delta returns true
											// so its project children are visited.
											return !isProject;
										}
									}, IContainer.EXCLUDE_DERIVED);
								} catch (CoreException e) {
								}
							}
						}
					}
				};
				ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChangeListener,
						IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE | IResourceChangeEvent.POST_CHANGE);
			}
		}

		/**
		 * Merges saved entries with discovered roots without duplicates, then fills an empty field
		 * with the first item. Example: history ["/h"], roots ["/h","/p"] gives ["/h","/p"] and an
		 * empty field becomes "/h". Runs inline on a UI thread, otherwise posted asynchronously to
		 * the display.
		 */
		void updateEditFieldControlHistory(final String[] historyEntries) {
			final Runnable r = new Runnable() {
				@Override
				public void run() {
					if (hasHistory()) {
						// A null saved history is treated as empty.
						List<String> items = new ArrayList<String>(Arrays.asList(historyEntries != null ? historyEntries : new String[0]));
						for (String root : platformPrjRoots) {
							if (!items.contains(root))
								items.add(root);
						}

						setEditFieldControlHistory(items.toArray(new String[items.size()]));
						if (items.size() > 0) {
							if ("".equals(getEditFieldControlText())) {
								setEditFieldControlText(items.get(0));
							}
						}
					}
				}
			};

			// Run the update of the history items asynchronously in the
			// UI thread if not called from within the UI thread.
			if (Display.findDisplay(Thread.currentThread()) == null) {
				DisplayUtil.safeAsyncExec(r);
			} else {
				r.run();
			}
		}
	}

	/**
	 * Group id passed to the base panel; isSamePanelGroup checks incoming data against it.
	 */
	private static final String RUN_GROUP_PANEL_ID = "run";

	private AddressSelectionControl addressControl;
	private PlatformPrjRootControl platformPrjRootControl;
	/**
	 * Root that the advanced paths were last adjusted for; null means none, so the next change
	 * treats every path as new.
	 */
	private String lastPlatformPrjRoot;

	/**
	 * Constructor.
	 */
	public WRLinuxRunModeConfigPanel(BaseWizardConfigurationPanelControl parentPageControl) {
		super(parentPageControl, "wrlinux", "real", null, RUN_GROUP_PANEL_ID);
	}

	@Override
	public void dispose() {
		if (addressControl != null) {
			addressControl.dispose();
			addressControl = null;
		}
		if (platformPrjRootControl != null) {
			platformPrjRootControl.dispose();
			platformPrjRootControl = null;
		}

		super.dispose();
	}

	protected boolean doShowStartDebugger() {
		// Do not show GDB start properties for real targets.
		return false;
	}

	@Override
	protected AbstractSection[] getAdvancedSections(IManagedForm form, Composite parent) {
		// The WR Linux advanced section comes first, followed by the base sections.
		List<AbstractSection> sections = new ArrayList<AbstractSection>();
		sections.add(new AdvancedConfigSection(form, parent));
		sections.addAll(Arrays.asList(super.getAdvancedSections(form, parent)));
		return sections.toArray(new AbstractSection[sections.size()]);
	}

	@Override
	protected void doSetupAdvancedData(IPropertiesContainer advancedData, IPropertiesContainer data) {
		super.doSetupAdvancedData(advancedData, data);

		// Copied without a group check, unlike doUpdateAdvancedData.
		advancedData.setProperty("KernelImage", data.getProperty("KernelImage"));
		advancedData.setProperty("RootFileSystem", data.getProperty("RootFileSystem"));
	}

	@Override
	protected void doUpdateAdvancedData(IPropertiesContainer advancedData, IPropertiesContainer data) {
		super.doUpdateAdvancedData(advancedData, data);

		// Only data of this panel group may overwrite the advanced values.
		if (isSamePanelGroup(data)) {
			advancedData.setProperty("KernelImage", data.getProperty("KernelImage"));
			advancedData.setProperty("RootFileSystem", data.getProperty("RootFileSystem"));
		}
	}

	@Override
	protected void doExtractAdvancedData(IPropertiesContainer advancedData, IPropertiesContainer data) {
		super.doExtractAdvancedData(advancedData, data);

		data.setProperty("KernelImage", advancedData.getProperty("KernelImage"));
		data.setProperty("RootFileSystem", advancedData.getProperty("RootFileSystem"));
	}

	@Override
	protected boolean advancedDataChanged(IPropertiesContainer advancedData, IPropertiesContainer originalData, TypedEvent e) {
		boolean isDirty = super.advancedDataChanged(advancedData, originalData, e);

		String newValue = advancedData.getStringProperty("KernelImage");
		String oldValue = originalData.getStringProperty("KernelImage");
		// Changed when null becomes a value or a value differs, including a value becoming null;
		// both null counts as unchanged.
		isDirty |= (oldValue == null && newValue != null) || (oldValue != null && !oldValue.equals(newValue));
		newValue = advancedData.getStringProperty("RootFileSystem");
		oldValue = originalData.getStringProperty("RootFileSystem");
		isDirty |= (oldValue == null && newValue != null) || (oldValue != null && !oldValue.equals(newValue));

		return isDirty;
	}

	@Override
	protected void doSetupPanel(Composite parent, FormToolkit toolkit) {
		// Single-column inner composite spanning three columns of the parent grid, with no
		// margins, so both controls stack flush.
		Composite panel = toolkit.createComposite(parent);
		panel.setBackground(parent.getBackground());
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		panel.setLayout(layout);
		GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		layoutData.horizontalSpan = 3;
		panel.setLayoutData(layoutData);

		// Proxies are refused, and "localhost:4447" is never saved but always re-added at restore,
		// so it shows once in the history without being persisted.
		addressControl = new AddressSelectionControl(((ConfigurationPanelControl) getParentControl()).getParentSection()) {
			@Override
			public void modifyText(ModifyEvent e) {
				super.modifyText(e);

				WRLinuxRunModeConfigPanel.this.dataChanged(e);
			}

			protected boolean isProxyAllowed() {
				return false;
			}

			@Override
			public void doSaveWidgetValues(IDialogSettings settings, String idPrefix) {
				if ("localhost:4447".equals(getEditFieldControlText()))
					return;

				super.doSaveWidgetValues(settings, idPrefix);
			}

			@Override
			public void doRestoreWidgetValues(IDialogSettings settings, String idPrefix) {
				super.doRestoreWidgetValues(settings, idPrefix);
				List<String> items = new ArrayList<String>(Arrays.asList(SWTControlUtil.getItems(getEditFieldControl())));
				if (!items.contains("localhost:4447")) {
					items.add("localhost:4447");
					setEditFieldControlHistory(items.toArray(new String[items.size()]));
				}
			}
		};
		addressControl.setParentControlIsInnerPanel(true);
		addressControl.setupPanel(panel);

		// Created without a parent page.
		platformPrjRootControl = new PlatformPrjRootControl(null);
		platformPrjRootControl.setFormToolkit(toolkit);
		platformPrjRootControl.setEditFieldLabel(Host.isWindowsHost() ? Messages.RealTargetConfigPanel_platformPrjRoot_label_windows
				: Messages.RealTargetConfigPanel_platformPrjRoot_label);
		platformPrjRootControl.setParentControlIsInnerPanel(true);
		platformPrjRootControl.setupPanel(panel);

		// Five-pixel spacer across three columns separates these controls from the base content
		// added next.
		Label spacer = new Label(parent, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalSpan = 3;
		gd.heightHint = 5;
		spacer.setLayoutData(gd);

		super.doSetupPanel(parent, toolkit);
	}

	/**
	 * Whole-name match that needs a literal "-vmlinux-symbols-": "a-vmlinux-symbols-b" matches,
	 * "vmlinux-symbols-b" does not.
	 */
	static final Pattern KERNEL_IMAGE_PATTERN = Pattern.compile(".*-vmlinux-symbols-.*");

	@Override
	protected void doSetupData(IPropertiesContainer data) {
		super.doSetupData(data);

		if (addressControl != null) {
			// Data of another panel group leaves both controls untouched.
			if (isSamePanelGroup(data)) {
				addressControl.setupData(data);
			}
		}
		if (platformPrjRootControl != null) {
			if (isSamePanelGroup(data)) {
				// Reset so the advanced paths are reconsidered against whatever root this data
				// brings.
				lastPlatformPrjRoot = null;
				if (data.containsKey("PlatformPrjRoot")) {
					platformPrjRootControl.setupData(data);
				} else {
					// With no stored root, the paths are guessed from the field's current text.
					onPlatformProjectRootChanged();
				}
			}
		}
	}

	@Override
	protected void doExtractData(IPropertiesContainer data) {
		super.doExtractData(data);

		if (addressControl != null) {
			addressControl.extractData(data);
		}
		if (platformPrjRootControl != null) {
			platformPrjRootControl.extractData(data);
		}
	}

	@Override
	public boolean isValid() {
		// Non-short-circuit &= runs the checks of both controls even after one fails.
		boolean valid = super.isValid();

		valid &= checkIsValid(addressControl);
		valid &= checkIsValid(platformPrjRootControl);

		return valid;
	}

	protected void onPlatformProjectRootChanged() {
		// Invalid root text never touches the advanced data.
		if (!platformPrjRootControl.isValid())
			return;

		String oldRoot = lastPlatformPrjRoot;
		String newRoot = platformPrjRootControl.getEditFieldControlText();
		boolean changed = false;
		// The resolved project root, when found, replaces the typed text for all comparisons and
		// rebasing.
		String wsProjectRootDir = WRLinuxUIUtils.getWRProjectRootDir(newRoot);
		if (wsProjectRootDir != null)
			newRoot = wsProjectRootDir;
		// Nothing happens when the resolved root equals the one last applied.
		if (oldRoot == null || !oldRoot.equals(newRoot)) {
			{
				String rootFS = getAdvancedData().getStringProperty("RootFileSystem");
				if (rootFS != null && !"".equals(rootFS.trim())) {
					// Prefix is the old root, or the new root when none was applied yet.
					IPath rootPath = null;
					if (oldRoot != null) {
						rootPath = new Path(oldRoot);
					} else if (newRoot != null) {
						rootPath = new Path(newRoot);
					} else {
						rootPath = new Path("");
					}
					IPath rootFSPath = new Path(rootFS);
					if (rootPath.isPrefixOf(rootFSPath)) {
						// Rebases the tail onto the new root; setDevice(null) drops a drive letter
						// from the tail before appending. Example: old /p1, rootFS
						// /p1/export/dist, new /p2 gives /p2/export/dist.
						IPath path = new Path(newRoot).append(rootFSPath.removeFirstSegments(rootPath.segmentCount()).setDevice(null));
						if (path.toFile().isDirectory() && path.toFile().canRead()) {
							getAdvancedData().setProperty("RootFileSystem", path.toPortableString());
							changed = true;
						} else {
							// The rebased directory is missing or unreadable, so the value is
							// cleared.
							getAdvancedData().setProperty("RootFileSystem", null);
							changed = true;
						}
					} else {
						// Already under the new root: the value stays but the change is noted so
						// the new root is remembered.
						rootPath = new Path(newRoot != null ? newRoot : "");
						if (rootPath.isPrefixOf(rootFSPath)) {
							changed = true;
						}
					}
				} else {// try to guess rootFS based on project root
					// With no root file system set, newRoot/export/dist is used if it is a
					// readable directory.
					IPath path = new Path(newRoot).append("export/dist");
					if (path.toFile().isDirectory() && path.toFile().canRead()) {
						getAdvancedData().setProperty("RootFileSystem", path.toPortableString());
						changed = true;
					}
				}
			}
			{
				String kernelImage = getAdvancedData().getStringProperty("KernelImage");
				if (kernelImage != null && !"".equals(kernelImage)) {
					// Unlike the root file system, the prefix here is only the old root.
					IPath rootPath = new Path(oldRoot != null ? oldRoot : "");
					IPath kernelPath = new Path(kernelImage);
					if (rootPath.isPrefixOf(kernelPath)) {
						IPath path = new Path(newRoot).append(kernelPath.removeFirstSegments(rootPath.segmentCount()).setDevice(null));
						if (path.toFile().isFile() && path.toFile().canRead()) {
							getAdvancedData().setProperty("KernelImage", path.toPortableString());
							changed = true;
						} else {
							// The exact file is gone, so its directory is searched for a name
							// matching KERNEL_IMAGE_PATTERN.
							path = path.removeLastSegments(1);
							if (path.toFile().isDirectory() && path.toFile().canRead()) {
								File[] candidates = path.toFile().listFiles(new FilenameFilter() {
									@Override
									public boolean accept(File dir, String name) {
										return KERNEL_IMAGE_PATTERN.matcher(name).matches();
									}
								});
								if (candidates != null && candidates.length > 0) {
									// listFiles has no defined order, so which match is taken when
									// several exist is not fixed.
									kernelPath = new Path(candidates[0].getAbsolutePath());
									getAdvancedData().setProperty("KernelImage", kernelPath.toPortableString());
									changed = true;
								} else {
									// No match in a readable directory clears the value; an
									// unreadable directory leaves it unchanged.
									getAdvancedData().setProperty("KernelImage", null);
									changed = true;
								}
							}
						}
					} else {
						rootPath = new Path(newRoot != null ? newRoot : "");
						if (rootPath.isPrefixOf(kernelPath)) {
							changed = true;
						}
					}
				} else {// try to guess the kernel image based on project root
					// With no kernel image set, the newRoot/export directory is searched for a
					// matching file.
					IPath path = new Path(newRoot).append("export");
					if (path.toFile().isDirectory() && path.toFile().canRead()) {
						File[] candidates = path.toFile().listFiles(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String name) {
								return KERNEL_IMAGE_PATTERN.matcher(name).matches();
							}
						});
						if (candidates != null && candidates.length > 0) {
							IPath kernelPath = new Path(candidates[0].getAbsolutePath());
							getAdvancedData().setProperty("KernelImage", kernelPath.toPortableString());
							changed = true;
						}
					}
				}
			}
		}
		// Remembered only when a path was set, cleared or found already under the new root, so a
		// root that changed nothing is retried on the next edit.
		if (changed) {
			lastPlatformPrjRoot = newRoot;
		}
	}

	@Override
	public boolean dataChanged(IPropertiesContainer data, TypedEvent e) {
		// Dirty if the base or either control reports a change against the given data.
		boolean isDirty = super.dataChanged(data, e);

		if (addressControl != null) {
			isDirty |= addressControl.checkDataChanged(data);
		}
		if (platformPrjRootControl != null) {
			isDirty |= platformPrjRootControl.checkDataChanged(data);
		}

		return isDirty;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		if (addressControl != null) addressControl.setEnabled(enabled);
		if (platformPrjRootControl != null) platformPrjRootControl.setEnabled(enabled);
	}

	@Override
	public void doSaveWidgetValues(IDialogSettings settings, String idPrefix) {
		// Base values first, then each control under the same id prefix; restore follows the same
		// order.
		super.doSaveWidgetValues(settings, idPrefix);

		if (addressControl != null) {
			addressControl.saveWidgetValues(settings, idPrefix);
		}
		if (platformPrjRootControl != null) {
			platformPrjRootControl.saveWidgetValues(settings, idPrefix);
		}
	}

	@Override
	public void doRestoreWidgetValues(IDialogSettings settings, String idPrefix) {
		super.doRestoreWidgetValues(settings, idPrefix);

		if (addressControl != null) {
			addressControl.restoreWidgetValues(settings, idPrefix);
		}
		if (platformPrjRootControl != null) {
			platformPrjRootControl.restoreWidgetValues(settings, idPrefix);
		}
	}
}
