package com.belretec.te.tcf.ui.wrl.help;

import com.belretec.te.tcf.ui.wrl.activator.UIPlugin;

/**
 * Bundle interface defining the context help ids.
 */
public interface IContextHelpIds {
	// Help context ids prefix
	public static final String PREFIX = UIPlugin.getUniqueIdentifier() + "."; //$NON-NLS-1$

	// Help Context Ids for the WRLinux configuration wizard
	public static final String NEW_CONFIGURATION_WIZARD_PAGE = PREFIX + "NewConfigurationWizardPage"; //$NON-NLS-1$
	/**
	 * Each id is the plugin's unique identifier, a dot, then a suffix, so every id changes if the
	 * bundle identifier changes.
	 */
	public static final String ADVANCED_SETTINGS_DIALOG = PREFIX + "AdvancedSettingsDialog"; //$NON-NLS-1$
	/**
	 * The suffix is "AbstractConfigurationEditorPage", not the constant's name; help content must
	 * use that suffix.
	 */
	public static final String CONFIGURATION_EDITOR_PAGE = PREFIX + "AbstractConfigurationEditorPage"; //$NON-NLS-1$

	// Context Ids for the status handler
	public static final String MESSAGE_SAVE_FAILED = PREFIX + "status." + "messageSaveFailed"; //$NON-NLS-1$
}
