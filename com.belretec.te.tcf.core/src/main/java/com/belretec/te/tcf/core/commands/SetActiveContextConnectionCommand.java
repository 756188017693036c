/*
 * Makes a named connection the default context: after the inherited checks pass, it looks up the
 * default context service for the connection's node and sets that node as the default.
 */
package com.belretec.te.tcf.core.commands;

import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IDefaultContextService;

/**
 * Set the active context for a connection.
 */
public class SetActiveContextConnectionCommand extends AbstractConnectionCommand {
	@Override
	protected void execute(ICommand.DoneExecute callback) {
		super.execute(callback);
		if (failed) return;

		IPeerNode peerNode = getPeerNodeByName();

		IDefaultContextService service = ServiceManager.getInstance().getService(peerNode, IDefaultContextService.class);

		// If no such service exists, nothing is set, yet success is still reported.
		if (service != null)
			service.setDefaultContext(peerNode);

		reportSuccess(callback, ""); //$NON-NLS-1$
	}
}
