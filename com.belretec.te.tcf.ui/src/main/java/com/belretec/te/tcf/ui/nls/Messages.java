/*
 * Holds this plug-in's user-visible strings as public static fields, which the static initializer
 * fills from the properties bundle named by BUNDLE_NAME. NLS matches each field to the bundle key
 * with exactly the same name. Renaming a field therefore also requires renaming its key, and
 * adding a string means adding both a field and a key. Callers read the fields directly once the
 * class is initialized.
 */
package com.belretec.te.tcf.ui.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings access class.
 */
public class Messages extends NLS {
	/**
	 * Resolved as a resource path in this package, so the base file is Messages.properties next to
	 * this class; NLS also picks up locale-suffixed variants of the same base name.
	 */
	private static final String BUNDLE_NAME = "com.belretec.te.tcf.ui.nls.Messages"; //$NON-NLS-1$
	/**
	 * Every field stays null until the class's static initializer has run NLS.initializeMessages,
	 * which happens on the first access to Messages.
	 */
	public static String AbstractTargetSection_title;
	public static String AbstractTargetSection_description;
	public static String AbstractTargetSection_subtype_label;
	public static String AbstractTargetSection_mode_label;
	public static String AbstractTargetSection_description_label;
	public static String AbstractTargetSection_missing_description;
	public static String AbstractAdvancedConfigPanel_connect_label;
	public static String AbstractAdvancedConfigPanel_debug_label;
	public static String AbstractAdvancedConfigPanel_advanced_button;
	public static String AbstractAdvancedConfigPanel_advancedDialog_title;
	public static String AbstractAdvancedConfigPanel_advancedDialog_dialogTitle;
	public static String AbstractAdvancedConfigPanel_advancedDialog_message;
	public static String AbstractWarningConfigPanel_locateModule_button;
	public static String AbstractWarningConfigPanel_editPathMap_button;
	/**
	 * When a key is missing from the bundle, NLS fills the field with its "missing message" text
	 * instead of leaving it null, so a mistyped name shows up in the UI rather than as an
	 * exception.
	 */
	public static String AbstractLabelProviderDelegate_decoration_starting;
	public static String AbstractLabelProviderDelegate_decoration_stopping;
	public static String ContextSelectorSection_title;
	public static String ContextSelectorSection_connect_tooltip;
	public static String LoggingSection_title;
	public static String LoggingSection_button_log;
	public static String LoggingSection_logLevel_label;
	public static String LauncherVerbositySection_title;
	public static String LauncherVerbositySection_verbosity_label;
	public static String AdvancedOptionsSection_title;
	public static String AdvancedOptionsSection_button_defaults;
	public static String AbstractAdvancedOptionsButtonSection_noOptions_tooltip;
	public static String AbstractAdvancedOptionsButtonSection_defaultOptions_tooltip;
	public static String AbstractAdvancedOptionsButtonSection_userOptions_tooltip;
	public static String FileOrBuildTargetSelectionControl_file_tooltip;
	public static String FileOrBuildTargetSelectionControl_buildTargets_tooltip;
	public static String BuildTargetSelectionDialog_dialogTitle;
	public static String BuildTargetSelectionDialog_title;
	public static String BuildTargetSelectionDialog_message;
	public static String BuildTargetSelectionDialog_buildTarget_label;
	public static String ConfigurationSection_title;
	public static String ConfigurationSection_description;
	/**
	 * Declaration order has no effect, because NLS matches fields by name and not by position.
	 */
	public static String AddressSelectionControl_label;
	public static String AddressSelectionControl_LocatorNodeSelectionDialog_dialogTitle;
	public static String AddressSelectionControl_LocatorNodeSelectionDialog_title;
	public static String AddressSelectionControl_LocatorNodeSelectionDialog_message_proxy;
	public static String AddressSelectionControl_LocatorNodeSelectionDialog_message;
	public static String AddressSelectionControl_error_invalidValue;
	public static String AddressSelectionControl_info_missingValue;
	public static String AddressSelectionControl_error_invalidValue_proxy;
	public static String AddressSelectionControl_info_missingValue_proxy;
	public static String AdvancedSection_title;
	public static String AdvancedSection_description;
	public static String AdvancedSection_launchDbgControl_label;
	public static String AdvancedSection_advancedButton_label;
	public static String AdvancedSettingsDialog_dialog_title;
	public static String AdvancedSettingsDialog_title;
	public static String AdvancedSettingsDialog_message;
	/**
	 * A bundle key that has no matching field here is not loaded into this class at all.
	 */
	public static String NetworkPortTranslationControl_Protocol_label;
	public static String NetworkPortTranslationControl_Remote_label;
	public static String NetworkPortTranslationControl_Local_label;
	public static String NetworkPortTranslationControl_Name_label;
	public static String NetworkPortTranslationControl_Add_label;
	public static String NetworkPortTranslationControl_Remove_label;
	public static String NetworkPortTranslationControl_Edit_label;
	public static String NetworkPortTranslationEditDialog_dialogTitle;
	public static String NetworkPortTranslationEditDialog_title;
	public static String NetworkPortTranslationEditDialog_message;
	public static String NetworkPortTranslationEditDialog_Protocol_label;
	public static String NetworkPortTranslationEditDialog_Name_label;
	public static String NetworkPortTranslationEditDialog_usedRemote_error_message;
	public static String NetworkPortTranslationEditDialog_usedLocal_error_message;
	public static String NetworkPortTranslationEditDialog_usedName_error_message;
	public static String NetworkPortTranslationEditDialog_name_error_message;
	public static String NetworkPortTranslationEditDialog_RemotePortControl_label;
	public static String NetworkPortTranslationEditDialog_RemotePortControl_info_missingValue;
	public static String NetworkPortTranslationEditDialog_LocalPortControl_label;
	/**
	 * NLS assigns values by reflection and only to public static non-final fields, so declaring
	 * any of these final or private would leave it unfilled.
	 */
	public static String NetworkPortTranslationEditDialog_LocalPortControl_info_missingValue;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
