/*
 * Holds this plugin's localized strings as public static fields that Eclipse NLS fills from a
 * properties bundle when the class is first initialized, and adds two reflective lookups by key.
 * hasString and getString let callers such as LabelProviderDelegate build a key at run time and
 * fetch its text without naming a field in code. A key resolves only when it exactly matches the
 * name of a field declared here.
 */
package com.belretec.te.tcf.ui.wrl.nls;

import java.lang.reflect.Field;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * NLS resolves this base name to a Messages.properties file in this package, plus
	 * locale-specific variants, and assigns each entry to the field of the same name.
	 */
	private static final String BUNDLE_NAME = "com.belretec.te.tcf.ui.wrl.nls.Messages"; //$NON-NLS-1$

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Each field name below must match a key in the properties file exactly. A field with no entry
	 * gets the NLS missing-message text instead of null, and an entry with no field has no field
	 * to receive it.
	 */
	public static String ContentProviderDelegate_newNode;
	
	public static String NewConfigWizard_windowTitle;

	public static String NewConfigWizardPage_title;
	public static String NewConfigWizardPage_description;
	public static String NewConfigWizardPage_configName_pattern;
	public static String NewConfigWizardPage_configName_connection;

	public static String AdvancedConfigSection_title;
	public static String TargetSection_real_label;

	public static String ConfigurationEditorPage_title;
	public static String ConfigurationEditorPage_setAsDefault_link;
	public static String ConfigurationEditorPage_error_possibleCause;
	public static String ConfigurationEditorPage_error_save;

	public static String ProcessMonitorEditorPage_PageTitle;
	public static String ProcessMonitorEditorPage_PartName;
	public static String ProcessLabelProvider_RootNodeLabel;
	public static String ProcessMonitor_ContentProvider_notConnected;
	public static String ProcessMonitor_ContentProvider_connectionLost;
	public static String RefreshProcessListHandler_updateElement_text;
	public static String RefreshProcessListHandler_updateElement_tooltip;
	public static String TerminateHandler_terminateFailed;
	public static String TerminateHandler_updateElement_tooltip;

	public static String ProcessSearchable_ProcessList;
	public static String ProcessSearchable_PromptFindInProcessList;
	public static String ProcessSearchable_PromptFindUnderProcess;
	public static String ProcessSearchable_SearchTitle;

	public static String ProcessSelectionDialog_advanced_text;
	public static String ProcessSelectionDialog_decoration_attached;
	public static String ProcessSelectionDialog_instruction;
	public static String ProcessSelectionDialog_patternlabel;
	public static String ProcessSelectionDialog_pendingMsg;
	public static String ProcessSelectionDialog_refreshBtnLabel;
	public static String ProcessSelectionDialog_refreshBtnTooltip;
	public static String ProcessSelectionDialog_title;

	public static String ProcessSelectionDialog_nonStopMode_checkbox_name;
	public static String ProcessSelectionDialog_followForkMode_checkbox_name;


	public static String ProcessUserSearchable_WhoStarted;

	public static String IntervalConfigDialog_ChoiceOneLabel;
	public static String ProcessMonitor_treeColum_PID;
	public static String ProcessMonitor_treeColum_PPID;
	public static String ProcessMonitor_menuItem_PID;
	public static String ProcessMonitor_menuItem_PPID;

	public static String TreeViewerSearchDialog_NoSuchNode;
	public static String TreeViewerSearchDialog_NoMoreNodeFound;


	public static String StateSearchable_NotSure;
	public static String StateSearchable_SectionChooseState;
	public static String StateSearchable_SpecifyState;
	public static String StateSearchable_StateReady;
	public static String StateSearchable_StatePend;
	public static String StateSearchable_StateDelay;
	public static String StateSearchable_StateSuspend;
	public static String StateSearchable_StateStop;
	public static String StateSearchable_StateDead;

	public static String GeneralInformationPage_ProcessID;
	public static String GeneralInformationPage_ParentPID;
	public static String GeneralInformationPage_InternalPID;
	public static String GeneralInformationPage_InternalPPID;

	public static String ContextPage_PID;
	public static String ContextPage_PPID;

	public static String IDSection_ProcessID;
	public static String IDSection_InternalID;
	public static String IDSection_InternalPPID;
	public static String IDSection_Title;

	public static String ContextIDSection_PID;
	public static String ContextIDSection_PPID;

	public static String KernelFileControl_label;

	public static String RealTargetConfigPanel_rootFS_label;
	public static String RealTargetConfigPanel_platformPrjRoot_label;
	public static String RealTargetConfigPanel_platformPrjRoot_label_windows;
	public static String RealTargetConfigPanel_platformPrjRoot_invalid;
	public static String RealTargetConfigPanel_platformPrjRoot_invalid_windows;
	public static String QEMUConfigPanel_rootFS_invalid;

	/**
	 * Reached by LabelProviderDelegate.getText for a properties table row whose name is Type and
	 * whose value is wrlinux, through hasString and getString rather than by direct reference.
	 */
	public static String LabelProviderDelegate_NodePropertiesTable_Type_wrlinux;

	public static String AbstractHandler_derived_label;
	public static String AbstractApplicationHandler_prefix;
	public static String PostmortemDebuggerHandler_prefix;

	public static String AttachApplicationHandler_attachProcess_title;
	public static String AttachApplicationHandler_error_noPID;
	public static String AttachApplicationHandler_getLocalPath_title;
	public static String AttachApplicationHandler_prefix;

	public static String QEMUSimulatorServiceUIDelegate_name;
	public static String QEMUSimulatorServiceUIDelegate_run_description;
	public static String QEMUSimulatorServiceUIDelegate_name_new;
	public static String QEMUSimulatorServiceUIDelegate_name_new_running;
	public static String QEMUSimulatorServiceUIDelegate_name_pattern;

	public static String SimulatorConfigSection_title;
	public static String SimulatorConfigSection_platform_label;
	public static String SimulatorConfigSection_instanceNr_label;
	public static String SimulatorConfigSection_useRunning_label;
	public static String SimulatorConfigSection_additionalOptions_label;
	public static String SimulatorConfigSection_missingPlatform;
	public static String SimulatorConfigSection_defaultPlatform;
	public static String SimulatorConfigSection_error_missingPlatform;
	public static String SimulatorConfigSection_error_reservedArgument;
	public static String SimulatorConfigSection_error_instanceNrUsed;
	public static String SimulatorConfigSection_error_missingInstanceNr;

	public static String FileSelectionControl_title_open;
	public static String DirectorySelectionControl_title;

	public static String ConfigurationOptionsControl_label;
	public static String ConfigurationOptionsControl_TableColumn_Name;
	public static String ConfigurationOptionsControl_TableColumn_Value;
	public static String ConfigurationOptionsControl_Description_label;
	public static String ConfigurationOptionsControl_error_missingConfiguration;

	public static String TargetSection_run_label;

	public static String WRLinuxLaunchPrefPage_Non_stop_mode_checkbox;
	public static String WRLinuxLaunchPrefPage_Follow_fork_mode_checkbox;

	/**
	 * Check if the message bundle contains the given key/id.
	 *
	 * @param key The key/id or null.
	 *
	 * @return True, if the key/id was found, false otherwise.
	 */
	public static boolean hasString(String key) {
		// A null key is answered with false without any reflection.
		if (key != null) {
			try {
				// Looks up any field declared in this class, whatever its modifiers. The answer
				// therefore depends on field names here, not on keys present in the properties
				// file, and BUNDLE_NAME would also be found.
				final Field field = Messages.class.getDeclaredField(key);
				// An absent field is reported by NoSuchFieldException rather than by null, so the
				// catch below is the path that leads to false.
				if (field != null) {
					return true;
				}
			}
			catch (NoSuchFieldException e) {
				// Ignored
			}
		}

		// Reached for a null key or for a name with no declared field.
		return false;
	}

	/**
	 * Returns the NLS'ed message for the given key/id.
	 *
	 * @param key The key/id or null.
	 *
	 * @return The NLS'ed message for the given key/id or null, if no such message exist.
	 */
	public static String getString(String key) {
		// A null key skips the lookup and returns null.
		if (key != null) {
			try {
				final Field field = Messages.class.getDeclaredField(key);
				// Static fields are read with a null receiver. Once NLS initialization has run, a
				// public field here holds either its translation or the missing-message text, so a
				// known key yields a non-null string. Any failure in the lookup, the read or the
				// cast is swallowed and ends at the null return.
				return (String)field.get(null);
			}
			catch (Exception e) {
				// Ignored
			}
		}

		// Null means the key was null or no matching field could be read. LabelProviderDelegate
		// calls hasString first, so it only reaches this method for names that are declared here.
		return null;
	}
}
