package com.belretec.te.tcf.core.commands;

/**
 * Command for connecting a target connection.
 *
 */
public class ConnectConnectionCommand extends AbstractConnectionActionCommand {

	// 11 = connect
	private int action = 11;

	@Override
	protected int getAction() {
		// 11 is also the state code that checkConnected treats as connected.
		return action;
	}

}
