package com.belretec.te.tcf.ui.wrl.prefs;

/**
 * A class to get access to the launch preference settings.
 */
public class WRLinuxLaunchPreferenceConstants {

    // The preference key to read the "Use non-stop mode by default" flag
    public static final String KEY_NonStopMode = "wrlaunch.wrl.nonstopmode"; //$NON-NLS-1$
    // The preference key to read the "Use Follow Fork mode by default" flag
    public static final String KEY_FollowForkMode = "wrlaunch.wrl.followforkmode"; //$NON-NLS-1$
}
