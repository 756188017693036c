package com.belretec.te.tcf.core.commands;

/**
 * Command for disconnecting a target connection.
 *
 */
public class DisconnectConnectionCommand extends AbstractConnectionActionCommand {

	// 1 = disconnect
	private int action = 1;

	@Override
	protected int getAction() {
		// 1 is also the state code that the listing prints as DISCONNECTED.
		return action;
	}

}
