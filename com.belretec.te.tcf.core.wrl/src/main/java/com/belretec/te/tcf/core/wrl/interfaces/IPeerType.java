package com.belretec.te.tcf.core.wrl.interfaces;

/**
 * Interface defining the WRLinux specific peer nodes.
 */
public interface IPeerType {

	/**
	 * The type identifier for peers running WRLinux.
	 */
	public static final String TYPE_WRLINUX = "wrlinux"; //$NON-NLS-1$	

	/**
	 * The platform string identifier for peers running WRLinux.
	 */
	public static final String PLATFORM_TYPE_WRLINUX = "wrlinux"; //$NON-NLS-1$
}
