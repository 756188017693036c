package com.belretec.te.tcf.core.utils;

/**
 * Defines default mount point hostfs for target server.
 */
public class HostfsUtils {

	public static final String HOSTFS_DEVICE_DEFAULT = "/hostfs"; //$NON-NLS-1$
	public static final String HOSTFS_MOUNTPOINT = "ws"; //$NON-NLS-1$

	/**
	 * This static value is shared by every caller in the process. It holds HOSTFS_DEVICE_DEFAULT
	 * until setHostfsDevice replaces it.
	 */
	private static String hostfsDevice = HOSTFS_DEVICE_DEFAULT;

	/**
	 * defines device for hostfs service
	 * @param hostfsDevice file system absolute path
	 */
	public static void setHostfsDevice(String hostfsDevice) {
		// The value is stored as given, with no check, so null is accepted.
		HostfsUtils.hostfsDevice = hostfsDevice;
	}

	/**
	 * @return file system absolute path associated with hostfs mountpoint
	 */
	public static String getHostfsDevice() {
		return hostfsDevice;
	}
}
