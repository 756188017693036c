/*
 * Launcher subclass that reports "qemu" as its simulator type.
 */
package com.belretec.te.tcf.core.wrl.simulator;

/**
 * QEMU launcher instance.
 */
@SuppressWarnings("restriction")
public class QEMULauncher extends AbstractSimulatorLauncher {

	@Override
	public String getSimulatorType() {
		// Matches the "qemu" element name the configuration reader accepts.
		return "qemu";
	}

}
