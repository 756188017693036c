package com.belretec.te.tcf.ui.help;

import com.belretec.te.tcf.ui.activator.UIPlugin;

/**
 * IContextHelpIds interface.
 */
@SuppressWarnings("nls")
public interface IContextHelpIds {
    /**
     * Every help context id starts with this plug-in's unique identifier and a dot, which keeps
     * the ids apart from those of other plug-ins.
     */
    final String PREFIX = UIPlugin.getUniqueIdentifier() + "."; //$NON-NLS-1$

    /**
     * The help context id for the advanced settings dialog
     */
    final String ADVANCED_SETTINGS_DIALOG = PREFIX + "AdvancedSettingsDialog"; //$NON-NLS-1$

    /**
     * Help context id of the NAT add/edit dialog.
     */
    final String DIALOG_NAT_ADD_EDIT = PREFIX + "NATAddEditDialog"; //$NON-NLS-1$

}
