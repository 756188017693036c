package com.belretec.te.tcf.core.wrl.interfaces;

/**
 * WRLinux constants shared between preference page and preference store access.
 */
public interface IPreferenceConstants {

	/**
	 * The preference 'Enable QEMU as simulator'.
	 */
	public static final String PREF_QEMU_ENABLED = "qemu.simulatorEnabled";
}
