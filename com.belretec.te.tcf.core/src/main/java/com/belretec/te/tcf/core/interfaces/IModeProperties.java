package com.belretec.te.tcf.core.interfaces;

/**
 * Literal property key strings for a mode; "Serial name" contains a space and must be used
 * exactly.
 */
public interface IModeProperties {
	/*
	 * Properties
	 */
	// Property for enabling/disabling OS awareness
	public static final String PROP_OS_AWARENESS = "OSAwareness"; //$NON-NLS-1$
	// Property for TCF timeout value
	public static final String PROP_TIMEOUT = "Timeout"; //$NON-NLS-1$
	// Property for serial port name
	public static final String PROP_SERIAL_NAME = "Serial name"; //$NON-NLS-1$
	// Property for serial port baud rate
	public static final String PROP_BAUD_RATE = "Baud"; //$NON-NLS-1$
}
