package com.belretec.te.tcf.ui.images;

/**
 * Image constants.
 */
public interface ImageConsts {
	// The image root directory
	public static final String IMAGE_DIR_ROOT = "icons/"; //$NON-NLS-1$    	
	// The disabled images folder
	public static final String IMAGE_DIR_DLCL = "dlcl16/"; //$NON-NLS-1$
	// The normal/enabled (non-disabled) images folder
	public static final String IMAGE_DIR_ELCL = "elcl16/"; //$NON-NLS-1$
	// The disabled images folder for Tools
	public static final String IMAGE_DIR_DTOOL = "dtool16/"; //$NON-NLS-1$
	// The normal/enabled (non-disabled) images folder for Tools
	public static final String IMAGE_DIR_ETOOL = "etool16/"; //$NON-NLS-1$
	// The object images folder
	public static final String IMAGE_DIR_OBJ = "obj16/"; //$NON-NLS-1$
	// The overlay images folder
	public static final String IMAGE_DIR_OVR = "ovr16/"; //$NON-NLS-1$

	// Overlay images
	public static final String ATTACHED_OVR = "AttachedOverlay"; //$NON-NLS-1$
	/**
	 * Overlay image key for the connected state.
	 */
	public static final String CONNECTED_OVR = "ConnectedOverlay"; //$NON-NLS-1$

	/**
	 * Image key for project objects.
	 */
	public static final String PROJECT = "Project"; //$NON-NLS-1$

	/**
	 * Image key for module objects; the value differs from the constant's name, so refer to the
	 * constant rather than the string.
	 */
	public static final String MODULE = "ModuleObject"; //$NON-NLS-1$
}
