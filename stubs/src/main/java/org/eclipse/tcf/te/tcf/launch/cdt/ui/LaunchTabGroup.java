/* Stand-in for Target Explorer's remote CDT launch tabs, written for the launch types the project's handlers open. */
package org.eclipse.tcf.te.tcf.launch.cdt.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.tcf.te.tcf.launch.cdt.interfaces.IRemoteTEConfigurationConstants;

/** Tabs of the CDT launch types: the attributes the stand-in delegates read, and the common tab. */
public class LaunchTabGroup extends AbstractLaunchConfigurationTabGroup {

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		setTabs(new ILaunchConfigurationTab[] { new MainTab(), new CommonTab() });
	}

	/** One text field per String attribute; an empty field removes the attribute. */
	static class MainTab extends AbstractLaunchConfigurationTab {
		private static final String[][] FIELDS = {
			{ "Program path on the target:", IRemoteTEConfigurationConstants.ATTR_REMOTE_PATH }, //$NON-NLS-1$
			{ "Process id to attach to:", IRemoteTEConfigurationConstants.ATTR_REMOTE_PID }, //$NON-NLS-1$
			{ "Program on the host:", "org.eclipse.cdt.launch.PROGRAM_NAME" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "Core file:", "org.eclipse.cdt.launch.COREFILE_PATH" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "GDB:", "org.eclipse.cdt.dsf.gdb.DEBUG_NAME" } }; //$NON-NLS-1$ //$NON-NLS-2$
		private final Text[] texts = new Text[FIELDS.length];

		@Override
		public void createControl(Composite parent) {
			Composite panel = new Composite(parent, SWT.NONE);
			panel.setLayout(new GridLayout(2, false));
			for (int i = 0; i < FIELDS.length; i++) {
				new Label(panel, SWT.NONE).setText(FIELDS[i][0]);
				texts[i] = new Text(panel, SWT.BORDER);
				texts[i].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				texts[i].addModifyListener(e -> updateLaunchConfigurationDialog());
			}
			setControl(panel);
		}

		@Override
		public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		}

		@Override
		public void initializeFrom(ILaunchConfiguration configuration) {
			for (int i = 0; i < FIELDS.length; i++) {
				try {
					texts[i].setText(configuration.getAttribute(FIELDS[i][1], "")); //$NON-NLS-1$
				} catch (CoreException e) { /* not a String: left empty */ }
			}
		}

		@Override
		public void performApply(ILaunchConfigurationWorkingCopy configuration) {
			for (int i = 0; i < FIELDS.length; i++) {
				configuration.setAttribute(FIELDS[i][1], texts[i].getText().isEmpty() ? null : texts[i].getText());
			}
		}

		@Override
		public String getName() {
			return "Main"; //$NON-NLS-1$
		}
	}
}
