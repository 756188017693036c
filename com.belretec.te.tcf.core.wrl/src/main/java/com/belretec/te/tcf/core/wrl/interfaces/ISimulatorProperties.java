package com.belretec.te.tcf.core.wrl.interfaces;

/**
 * Interface describing the WRLinux specific 
 * properties of simulator peer model.
 */
public interface ISimulatorProperties {
	/**
	 * Compared with SimulatorUtils.Result.id to recognise a peer whose simulator is QEMU.
	 */
	public static final String QEMU_SIMULATOR_ID = "com.belretec.te.tcf.core.wrl.services.simulator.qemu";

	/**
	 * QEMU specific argument to control the QEMU instance number.
	 * Type of value: String
	 */
	public static final String ARG_INSTANCE_NR = " -in {0}"; //$NON-NLS-1$

	/**
	 * QEMU specific argument to control if console interface shall be used.
	 * Type of value: String
	 */
	public static final String ARG_X_CONSOLE = " -x"; //$NON-NLS-1$

	/**
	 * Generic simulator informational string describing the underlying platform.
	 */
	public static final String PROP_PLATFORM = "platform"; //$NON-NLS-1$

	/**
	 * Generic simulator informational string describing the name.
	 */
	public static final String PROP_NAME = "name"; //$NON-NLS-1$

	/**
	 * The QEMU instance number to used. Type of value: Integer
	 */
	public static final String PROP_INSTANCE_NR = "instanceNr"; //$NON-NLS-1$

	/**
	 * The the platform reference absolute path property. Type of value: String
	 */
	public static final String PROP_PLATFORM_PRJ_ROOT = "PlatformPrjRoot"; //$NON-NLS-1$

	/**
	 * Indicate whether a peer is to be used to run a target or not Type of
	 * value: Boolean
	 */
	public static final String PROP_USE_RUNNING = "useRunning"; //$NON-NLS-1$

	/**
	 * Default port entry to be aligned with QEMU Tcl simulator.
	 */
	public static final String PORT_DEFAULT_NAT = "0"; //$NON-NLS-1$

	/**
	 * Default IP entry to be aligned with QEMU Tcl simulator.
	 */
	public static final String IP_DEFAULT_NAT = "localhost"; //$NON-NLS-1$

	/**
	 * Start QEMU native simulator launcher specific properties.
	 */
	public static final String PROP_QEMU_CONFIG = "qemuConfig";

	public static final String QEMU_CONFIG_OPTION_VIRT_ENET_TYPE = "TARGET_VIRT_ENET_TYPE";

	/**
	 * Option name in the QEMU configuration, which getQEMUPortTranslation can look up by name.
	 */
	public static final String QEMU_CONFIG_OPTION_DEBUG_AGENT_NAT = "TARGET_QEMU_TCF_RPORT";

	/**
	 * The {0} makes this a pattern that has to be formatted before it names a real option. Looked
	 * up by name as is, it matches nothing.
	 */
	public static final String QEMU_CONFIG_OPTION_GDBSERVER_X_NAT = "TARGET_QEMU_GDBSERVER_{0}_RPORT";

	public static final String QEMU_CONFIG_OPTION_GDBSERVER_ATTACH_X_NAT = "TARGET_QEMU_GDBSERVER_ATTACH_{0}_RPORT";

	/**
	 * One possible value of the TARGET_VIRT_ENET_TYPE option.
	 */
	public static final String QEMU_VIRT_ENET_TYPE_TUNTAP = "tuntap";
}
