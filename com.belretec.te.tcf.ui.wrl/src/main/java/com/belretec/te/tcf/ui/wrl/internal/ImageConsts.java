/*
 * Holds the string keys for the plugin's images. The first group names the icon folders under the
 * icons/ root. The second names the registry keys for the configuration, peer, QEMU and
 * new-configuration-wizard images; the QEMU key is the one the simulator UI delegate passes to
 * UIPlugin.getImage.
 */
package com.belretec.te.tcf.ui.wrl.internal;

/**
 * The image constants.
 */
public interface ImageConsts {
	/**
	 * Each folder name ends in a slash so names join straight into a path, for example icons/
	 * followed by obj16/.
	 */
	public static final String IMAGE_DIR_ROOT = "icons/";  //$NON-NLS-1$
	public static final String IMAGE_DIR_DLCL = "dlcl16/"; //$NON-NLS-1$
	public static final String IMAGE_DIR_ELCL = "elcl16/"; //$NON-NLS-1$
	public static final String IMAGE_DIR_OBJ  = "obj16/"; //$NON-NLS-1$
	public static final String IMAGE_DIR_OVR  = "ovr16/"; //$NON-NLS-1$
	public static final String IMAGE_DIR_DTOOL = "dtool16/"; //$NON-NLS-1$
	public static final String IMAGE_DIR_ETOOL = "etool16/"; //$NON-NLS-1$

	public static final String WRLINUX_CONFIGURATION = "WRLinuxConfigurationObject"; //$NON-NLS-1$
	public static final String WRLINUX_PEER = "WRLinuxPeerObject"; //$NON-NLS-1$

	public static final String QEMU = "QEMUObject"; //$NON-NLS-1$

	public static final String NEW_WRLINUX_CONFIGURATION = "NewWRLinuxConfigurationWizard"; //$NON-NLS-1$
}
