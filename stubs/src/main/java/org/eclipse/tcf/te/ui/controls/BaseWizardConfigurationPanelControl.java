/* Stand-in for Target Explorer's configuration panel switching control, written from the callers in this project. */
package org.eclipse.tcf.te.ui.controls;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.tcf.te.ui.controls.interfaces.IWizardConfigurationPanel;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Holds configuration panels by key and shows one of them at a time.
 */
public class BaseWizardConfigurationPanelControl extends BaseDialogPageControl {
	private final Map<String, IWizardConfigurationPanel> panels = new LinkedHashMap<String, IWizardConfigurationPanel>();
	private String activeKey;
	private Composite panel;
	private final StackLayout stackLayout = new StackLayout();

	/**
	 * @param parentPage The parent page or <code>null</code>.
	 */
	public BaseWizardConfigurationPanelControl(IDialogPage parentPage) {
		super(parentPage);
	}

	public void addConfigurationPanel(String key, IWizardConfigurationPanel panel) {
		panels.put(key, panel);
	}

	public String[] getConfigurationPanelIds() {
		return panels.keySet().toArray(new String[panels.size()]);
	}

	public IWizardConfigurationPanel getConfigurationPanel(String key) {
		return key != null ? panels.get(key) : null;
	}

	public String getActiveConfigurationPanelKey() {
		return activeKey;
	}

	public IWizardConfigurationPanel getActiveConfigurationPanel() {
		return getConfigurationPanel(activeKey);
	}

	/**
	 * Returns the composite stacking the panels.
	 */
	public Composite getPanel() {
		return panel;
	}

	/**
	 * Creates the stacking composite and the panels with the given keys.
	 */
	public void setupPanel(Composite parent, String[] keys, FormToolkit toolkit) {
		super.setupPanel(parent);
		panel = toolkit.createComposite(parent);
		panel.setLayout(stackLayout);
		for (String key : keys) getConfigurationPanel(key).setupPanel(panel, toolkit);
	}

	/**
	 * Makes the panel with the given key the active one and shows it once the panels exist.
	 */
	public void showConfigurationPanel(String key) {
		activeKey = key;
		if (panel == null || panel.isDisposed()) return;
		IWizardConfigurationPanel active = getActiveConfigurationPanel();
		stackLayout.topControl = active != null ? active.getControl() : null;
		panel.layout();
		if (active != null) active.activate();
	}

	@Override
	public void dispose() {
		for (IWizardConfigurationPanel p : panels.values()) p.dispose();
		panels.clear();
		super.dispose();
	}

	@Override
	public void doSaveWidgetValues(IDialogSettings settings, String idPrefix) {
		for (IWizardConfigurationPanel p : panels.values()) p.doSaveWidgetValues(getSection(settings, p), idPrefix);
	}

	@Override
	public void doRestoreWidgetValues(IDialogSettings settings, String idPrefix) {
		for (IWizardConfigurationPanel p : panels.values()) p.doRestoreWidgetValues(getSection(settings, p), idPrefix);
	}

	private IDialogSettings getSection(IDialogSettings settings, IWizardConfigurationPanel p) {
		IDialogSettings section = settings.getSection(p.getDialogSettingsSectionName());
		return section != null ? section : settings.addNewSection(p.getDialogSettingsSectionName());
	}
}
