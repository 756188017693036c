package com.belretec.te.tcf.ui.wrl.interfaces;

/**
 * Eclipse launch configuration related constants.
 */
public interface ILaunchConfigurationConstants {
	/**
	 * Launch configuration property "initialized".
	 */
	public final static String PROP_INITIALIZED = "initialized"; //$NON-NLS-1$
}
