/*
 * Shows a peer's warnings as a scrollable stack of bordered boxes, each with a wrapping label, a
 * button to locate the module file and a button to open the path map editor page.
 * doSetupWarningPanel must run first: it builds the scrolled container, loads the background color
 * and registers the panel as a preference and color registry listener. Each isValid call refreshes
 * the warnings, and the boxes are rebuilt only when the peer's warnings map differs from the last
 * copy shown. Locating a module calls the updateKernelImage hook and rewrites the peer's path map
 * rules. A change to the warning color forces a rebuild.
 */
package com.belretec.te.tcf.ui.controls.panels;

import com.belretec.te.tcf.core.utils.HostfsUtils;
import com.belretec.te.tcf.ui.nls.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.tcf.services.IPathMap;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.tcf.core.interfaces.IPathMapService;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.utils.CommonUtils;
import org.eclipse.tcf.te.ui.controls.BaseWizardConfigurationPanelControl;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;

public abstract class AbstractWarningConfigPanel extends AbstractAdvancedConfigPanel implements IPropertyChangeListener {

	/**
	 * Color registry key for the warning box background, also matched against property change
	 * events.
	 */
	private static final String WARNING_BACKGROUND_FG_COLOR_NAME = "org.eclipse.ui.themes.matchColors.toolbarWarningBackground"; //$NON-NLS-1$
	public static final int DEFAULT_WARNING_LABEL_WIDTH = 150;
	public static final int DEFAULT_WARNING_PLACEHOLDER_HEIGHT = 150;
	public static final int DEFAULT_WARNING_HEIGHT = 70;

	ScrolledComposite warningScrollablePlaceholder = null;
	Composite warningPlaceholder = null;
	GridData warningScrollablePlaceholderGD = null;
	/**
	 * Fallback background registered under the key when the registry has no entry for it.
	 */
	private final RGB lightYellowRgb = new RGB(255, 250, 150);
	Color warningBackgroundColor = null;
	/**
	 * Copy of the last warnings map that was drawn, or null when none was drawn; refreshWarnings
	 * compares against it to skip needless rebuilds.
	 */
	private Map<String, String> currentWarnings = null;

	/**
	 * @param parentPageControl
	 * @param type
	 * @param subType
	 * @param simType
	 * @param mode
	 */
	public AbstractWarningConfigPanel(BaseWizardConfigurationPanelControl parentPageControl, String type, String subType, String simType, String mode) {
		super(parentPageControl, type, subType, simType, mode);
	}

	@Override
	public void dispose() {
		PlatformUI.getPreferenceStore().removePropertyChangeListener(this);
		JFaceResources.getColorRegistry().removeListener(this);
		// Nulling the fields makes refreshWarnings skip its rebuild after disposal, since it
		// checks warningPlaceholder first.
		if (warningScrollablePlaceholder != null) {
			warningScrollablePlaceholder.dispose();
			warningScrollablePlaceholder = null;
		}
		if (warningPlaceholder != null) {
			warningPlaceholder.dispose();
			warningPlaceholder = null;
		}
		super.dispose();
	}

	/**
	 * refreshWarnings and setVisibilityScrollable dereference the fields set here, so this must be
	 * called before either runs.
	 */
	protected void doSetupWarningPanel(Composite parent) {
		PlatformUI.getPreferenceStore().addPropertyChangeListener(this);
		JFaceResources.getColorRegistry().addListener(this);

		// The color must be loaded before any warning box is created, since each box takes it as
		// background.
		initThemeColors();

		warningScrollablePlaceholder = new ScrolledComposite(parent, SWT.V_SCROLL);
		warningScrollablePlaceholder.setLayout(new GridLayout(3, false));
		warningScrollablePlaceholderGD = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		warningScrollablePlaceholderGD.heightHint = DEFAULT_WARNING_PLACEHOLDER_HEIGHT;
		warningScrollablePlaceholder.setLayoutData(warningScrollablePlaceholderGD);
		warningScrollablePlaceholder.setExpandHorizontal(true);
		warningScrollablePlaceholder.setExpandVertical(true);

		warningPlaceholder = new Composite(warningScrollablePlaceholder, SWT.NONE);
		warningPlaceholder.setBackground(parent.getBackground());
		warningPlaceholder.setLayout(new GridLayout(3, false));
		warningPlaceholder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

		// Recomputes the minimum content size on each resize so the vertical scroll bar matches
		// the current content.
		warningScrollablePlaceholder.addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event e) {
				resizeScrollablePlaceholder();
			}
		});

		// Starts hidden and excluded from layout until at least one warning box is made.
		setVisibilityScrollable(false);
	}

	@Override
	public boolean isValid() {
		// Validation is the refresh trigger; it is not forced, so widgets are rebuilt only when
		// the warnings changed.
		refreshWarnings(false);
		return super.isValid();
	}

	private void refreshWarnings(boolean forceRefresh) {
		// With no peer node adaptable from the context, nothing is refreshed.
		IPeerNode peerNode = Platform.getAdapterManager().getAdapter(getContext(), IPeerNode.class);
		if (peerNode != null) {
			Map<String, String> warningsMap = CommonUtils.getPeerWarnings(peerNode);

			// Rebuilds when the map differs by content from the last shown one, when it became
			// null while warnings were shown, or when forced; both null and not forced means no
			// work.
			if (warningPlaceholder != null && ((warningsMap != null && !warningsMap.equals(currentWarnings)) || (warningsMap == null && currentWarnings != null) || forceRefresh)) {
				if (warningPlaceholder.getChildren() != null) {
					for (Control control : warningPlaceholder.getChildren()) {
						control.dispose();
					}
				}
				// Shown again below only if some entry actually produces a box.
				setVisibilityScrollable(false);
				if (warningsMap != null) {
					Iterator<Map.Entry<String, String>> warningsMapIterator = warningsMap.entrySet().iterator();
					// Boxes are de-duplicated by origin: if keys a and b share the origin /x/m.ko,
					// only the first one iterated gets a box. Entries with a null origin always
					// get one.
					List<String> currentModulesDisplayed = new ArrayList<String>();
					while (warningsMapIterator.hasNext()) {
						Map.Entry<String, String> warningsMapEntry = warningsMapIterator.next();
						String warningOrigin = CommonUtils.getPeerWarningOrigin(peerNode, warningsMapEntry.getKey());
						if (warningOrigin != null) {
							if (!currentModulesDisplayed.contains(warningOrigin)) {
								currentModulesDisplayed.add(warningOrigin);
							} else {
								continue;
							}
						}
						setVisibilityScrollable(true);
						String warningStr = warningsMapEntry.getValue();
						GridData warningLabelGD;

						Composite warningComposite = new Composite(warningPlaceholder, SWT.BORDER);
						warningComposite.setLayout(new GridLayout(3, false));
						GridData warningCompositeGD = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 2);
						warningComposite.setLayoutData(warningCompositeGD);
						warningComposite.setBackground(warningBackgroundColor);

						Label warningLabel = new Label(warningComposite, SWT.WRAP);
						warningLabel.setText(warningStr);
						warningLabel.setBackground(warningBackgroundColor);
						warningLabelGD = new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 2);
						// The width hint caps the label's preferred width so long text wraps
						// instead of widening the panel.
						warningLabelGD.widthHint = DEFAULT_WARNING_LABEL_WIDTH;
						warningLabel.setLayoutData(warningLabelGD);

						Button locateModuleButton = new Button(warningComposite, SWT.PUSH);
						locateModuleButton.setText(Messages.AbstractWarningConfigPanel_locateModule_button);
						locateModuleButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
						// Same lookup as warningOrigin, so it can be null for origin-less entries.
						// Then there is no module to locate and the button is disabled.
						final String modulePath = CommonUtils.getPeerWarningOrigin(peerNode, warningsMapEntry.getKey());
						locateModuleButton.setEnabled(modulePath != null);
						locateModuleButton.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								// The button is disabled when modulePath is null, so this handler
								// only runs with a non-null path.
								Assert.isNotNull(modulePath);
								File moduleFile = new File(modulePath);
								Shell shell = PlatformUI.getWorkbench() != null && PlatformUI.getWorkbench().getDisplay() != null ? PlatformUI.getWorkbench().getDisplay().getActiveShell() : null;
								FileDialog dialog = new FileDialog(shell, SWT.OPEN);
								// Start browsing in the workspace location
								IPath workSpacePath = ResourcesPlugin.getWorkspace().getRoot().getLocation();
								dialog.setFilterPath(workSpacePath.toString());
								dialog.setText("Locate Module File ( " + moduleFile.getName() + " )"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

								String symbolFile = dialog.open();
								// A null result means the dialog was cancelled, so the path map is
								// left alone.
								if (symbolFile != null) {
									File chosenFile = new File(symbolFile);
									// The hook runs before the path map is touched; a nonexistent
									// choice stops here.
									if (chosenFile.exists()) {
										updateKernelImage(peerNode, warningsMapEntry.getKey(), symbolFile);
									} else {
										return;
									}

									// Rules with the hostfs device on either side are skipped. A
									// rule whose source equals the module path is removed. A rule
									// whose destination occurs in the module path is also removed,
									// and its source becomes the mapping's source side. Example:
									// module /a/b/m.ko, rule /s to /a/b, chosen /h/m.ko gives
									// modulePathName /s and, since /a/b does not end in m.ko,
									// symbolFile /h/.
									IPathMapService svc = ServiceManager.getInstance().getService(peerNode, IPathMapService.class);
									Assert.isNotNull(svc);
									IPathMap.PathMapRule[] pathMaps = svc.getPathMap(peerNode);
									String modulePathName = modulePath;
									for (IPathMap.PathMapRule rule : pathMaps) {
										if (!rule.getSource().startsWith(HostfsUtils.getHostfsDevice()) && !rule.getDestination().startsWith(HostfsUtils.getHostfsDevice())) {
											if (rule.getSource().equals(modulePath)) {
												svc.removePathMap(peerNode, rule);
											} else if (modulePath.contains(rule.getDestination())){
												modulePathName = rule.getSource();
												if (!rule.getDestination().endsWith(moduleFile.getName())) {
													symbolFile = symbolFile.substring(0, symbolFile.lastIndexOf(chosenFile.getName()));
												}
												svc.removePathMap(peerNode, rule);
											}
										}
									}

									// Maps directories instead of single files when the names
									// match. Example: module /t/m.ko, chosen /h/m.ko, no matching
									// rules: /t/ is mapped to /h/. A bare name like m.ko has a
									// null parent and keeps a file-to-file mapping.
									if (moduleFile.getParent() != null && !moduleFile.getParent().equals(".") //$NON-NLS-1$
											&& chosenFile.getName().equals(moduleFile.getName()) && modulePathName.lastIndexOf(chosenFile.getName()) > 0) {
										symbolFile = symbolFile.substring(0, symbolFile.lastIndexOf(chosenFile.getName()));
										modulePathName = modulePathName.substring(0, modulePathName.lastIndexOf(chosenFile.getName()));
									}

									svc.addPathMap(peerNode, modulePathName, symbolFile);
								}
							}
						});

						Button editPathMapButton = new Button(warningComposite, SWT.PUSH);
						editPathMapButton.setText(Messages.AbstractWarningConfigPanel_editPathMap_button);
						editPathMapButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
						editPathMapButton.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								// The page switch only happens when the active part is a
								// FormEditor.
								IWorkbenchPart wbPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
								if (wbPart instanceof FormEditor) {
									((FormEditor)wbPart).setActivePage("org.eclipse.tcf.te.tcf.launch.ui.PathMapEditorPage");  //$NON-NLS-1$
								}
							}
						});
					}
				}
				// Content is set after the rebuild and laid out before the minimum size is taken
				// from it.
				warningScrollablePlaceholder.setContent(warningPlaceholder);
				warningScrollablePlaceholder.layout();
				resizeScrollablePlaceholder();
				// Stores a copy, so the next comparison uses the contents shown now rather than
				// the map object returned by getPeerWarnings.
				if (warningsMap != null) {
					currentWarnings = new HashMap<String, String>(warningsMap);
				} else {
					currentWarnings = null;
				}
			}
		}
	}

	/**
	 * Hook called with the peer, the warning key and the chosen file before the path map is
	 * rewritten; does nothing here.
	 */
	protected void updateKernelImage(IPeerNode peerNode, String moduleName, String newPath) {}

	protected void resizeScrollablePlaceholder() {
		// The minimum size is the content's preferred size, so the vertical bar appears once the
		// boxes exceed the 150 pixel height hint.
		warningScrollablePlaceholder.setMinSize(warningPlaceholder.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	protected void setVisibilityScrollable(boolean vis) {
		warningScrollablePlaceholder.setVisible(vis);
		// Excluding the hidden placeholder frees its grid space; the shell then lays out the chain
		// of parents of the changed control.
		warningScrollablePlaceholderGD.exclude = !vis;
		warningScrollablePlaceholder.getShell().layout(new Control[] { warningScrollablePlaceholder });
	}

	private void initThemeColors() {
		// If the key is unregistered, the fallback is stored first so the second lookup returns a
		// color.
		warningBackgroundColor = JFaceResources.getColorRegistry().get(WARNING_BACKGROUND_FG_COLOR_NAME);
		if (warningBackgroundColor == null) {
			JFaceResources.getColorRegistry().put(WARNING_BACKGROUND_FG_COLOR_NAME, lightYellowRgb);
			warningBackgroundColor = JFaceResources.getColorRegistry().get(WARNING_BACKGROUND_FG_COLOR_NAME);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Get the property name
		String property = event.getProperty();
		// Events from both the preference store and the color registry arrive here; only the
		// warning color key acts, forcing a rebuild so existing boxes take the new color even when
		// the warnings are unchanged.
		if (property.equals(WARNING_BACKGROUND_FG_COLOR_NAME)) {
			initThemeColors();
			refreshWarnings(true);
		}
	}
}
