/* Stand-in for Target Explorer's simulator service UI delegate interface, written from the callers in this project. */
package org.eclipse.tcf.te.ui.controls.interfaces;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.graphics.Image;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;
import org.eclipse.tcf.te.runtime.services.interfaces.ISimulatorService;
import org.eclipse.tcf.te.ui.controls.BaseControl;
import org.eclipse.tcf.te.ui.controls.BaseWizardConfigurationPanelControl;

/**
 * UI side of a simulator service: name, image, properties (modes, name patterns) and configuration panels.
 */
public interface ISimulatorServiceUIDelegate {
	ISimulatorService getService();
	String getName();
	Image getImage();
	IPropertiesContainer getProperties(Object context, String config);
	IWizardConfigurationPanel getConfigPanel(Object context, BaseWizardConfigurationPanelControl parentControl, String mode);
	boolean isValidProjectForKernelImage(IProject project);
	boolean isValidBuildTargetPathForKernelImage(IPath path);
	boolean validateKernelImage(IPath filePath, BaseControl messageProvider, String mode);
}
