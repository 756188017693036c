/*
 * Provides the UI side of the QEMU simulator: its display name, its image, its wizard properties
 * and its configuration panel. The wrapped service is fixed at construction. getProperties offers
 * a single mode, run, and builds a suggested name for a new simulator from the encoded
 * configuration string. Kernel images are never accepted from projects or build target paths, but
 * any file path passes validation.
 */
package com.belretec.te.tcf.ui.wrl.internal.delegates;

import com.belretec.te.tcf.ui.wrl.activator.UIPlugin;
import com.belretec.te.tcf.ui.wrl.controls.panels.QEMURunModeConfigPanel;
import com.belretec.te.tcf.ui.wrl.internal.ImageConsts;
import com.belretec.te.tcf.ui.wrl.nls.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.graphics.Image;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.persistence.utils.DataHelper;
import org.eclipse.tcf.te.runtime.properties.PropertiesContainer;
import org.eclipse.tcf.te.runtime.services.interfaces.ISimulatorService;
import org.eclipse.tcf.te.ui.controls.BaseControl;
import org.eclipse.tcf.te.ui.controls.BaseWizardConfigurationPanelControl;
import org.eclipse.tcf.te.ui.controls.interfaces.ISimulatorServiceUIDelegate;
import org.eclipse.tcf.te.ui.controls.interfaces.IWizardConfigurationPanel;

/**
 * QEMU simulator service UI delegate implementation.
 */
@SuppressWarnings("restriction")
public class QEMUSimulatorServiceUIDelegate implements ISimulatorServiceUIDelegate {
	// reference to the service
	private final ISimulatorService service;

	/**
	 * Constructor.
	 *
	 * @param service The service to operate on. Must not be <code>null</code>.
	 */
	public QEMUSimulatorServiceUIDelegate(ISimulatorService service) {
		// A null service fails here, so getService never returns null.
		Assert.isNotNull(service);
		this.service = service;
	}

	@Override
	public ISimulatorService getService() {
		return service;
	}

	@Override
	public String getName() {
		return Messages.QEMUSimulatorServiceUIDelegate_name;
	}

	@Override
	public Image getImage() {
		return UIPlugin.getImage(ImageConsts.QEMU);
	}

	@Override
	public IPropertiesContainer getProperties(Object context, String config) {
		IPropertiesContainer properties = new PropertiesContainer();

		// The mode-specific keys below join a fixed prefix to a name listed in Modes. With "run",
		// the keys become ModeDescriptionrun and ModeLabelrun.
		properties.setProperty("Modes", new String[]{"run"}); //$NON-NLS-1$ //$NON-NLS-2$
		properties.setProperty("ModeDescriptionrun", Messages.QEMUSimulatorServiceUIDelegate_run_description); //$NON-NLS-1$
		properties.setProperty("ModeLabelrun", Messages.TargetSection_run_label); //$NON-NLS-1$

		properties.setProperty("NamePattern", Messages.QEMUSimulatorServiceUIDelegate_name_pattern); //$NON-NLS-1$

		// The new-instance name depends on the decoded config. With useRunning false and
		// instanceNr 2, it becomes the name_new message followed by " 2". With useRunning true it
		// starts from name_new_running instead.
		IPropertiesContainer simProps = DataHelper.decodePropertiesContainer(config);
		int instanceNr = simProps.getIntProperty("instanceNr"); //$NON-NLS-1$
		boolean useRunning = simProps.getBooleanProperty("useRunning"); //$NON-NLS-1$

		String newName = useRunning ? Messages.QEMUSimulatorServiceUIDelegate_name_new_running : Messages.QEMUSimulatorServiceUIDelegate_name_new;
		// An instance number of zero or below adds no numeric suffix.
		if (instanceNr > 0) newName += " " + instanceNr; //$NON-NLS-1$
		properties.setProperty("NameNew", newName); //$NON-NLS-1$

		return properties;
	}

	@Override
	public IWizardConfigurationPanel getConfigPanel(Object context, BaseWizardConfigurationPanelControl parentControl, String mode) {
		// Only the run mode has a panel. Any other mode, including null, gets null.
		if ("run".equals(mode)) { //$NON-NLS-1$
			return new QEMURunModeConfigPanel(parentControl);
		}
		return null;
	}

	@Override
	public boolean isValidProjectForKernelImage(IProject project) {
		// Projects are never offered as sources of a kernel image for this simulator.
		return false;
	}

	@Override
	public boolean isValidBuildTargetPathForKernelImage(IPath path) {
		return false;
	}

	@Override
	public boolean validateKernelImage(IPath filePath, BaseControl messageProvider, String mode) {
		// The arguments must be non-null. Once they pass the checks, every path is accepted,
		// because there is no further check.
		Assert.isNotNull(filePath);
		Assert.isNotNull(messageProvider);
		Assert.isNotNull(mode);

		return true;
	}
}
