package com.belretec.te.tcf.core.wrl.interfaces;

/**
 * Interface describing the various WRLinux specific 
 * properties of a peer model.
 */
public interface IPeerProperties {

	/**
	 * The the WRLinux platform property. Type of value: String.
	 */
	public static final String PROP_PLATFORM_PRJ_ROOT = "PlatformPrjRoot"; //$NON-NLS-1$

	/**
	 * The the extracted WRLinux root file system property. Type of value: String.
	 */
	public static final String PROP_ROOT_FILESYSTEM = "RootFileSystem"; //$NON-NLS-1$

	/**
	 * The the extracted WRLinux kernel image property. Type of value: String.
	 */
	public static final String PROP_KERNEL_IMAGE = "KernelImage"; //$NON-NLS-1$
}
