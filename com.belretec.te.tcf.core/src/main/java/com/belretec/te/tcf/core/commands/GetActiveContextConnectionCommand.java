/*
 * Prints the data model's default context as one line, or succeeds with an empty string when there
 * is no default-context service or no default context.
 */
package com.belretec.te.tcf.core.commands;

import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.interfaces.services.IDefaultContextService;

/**
 * Command for getting the active connection.
 *
 */
public class GetActiveContextConnectionCommand extends AbstractListConnectionCommand {

	@Override
	protected void declareParameters(CmdParameterFactory factory) {
	}

	@Override
	protected void execute(ICommand.DoneExecute callback){
		super.execute(callback);
		// Stops once the inherited headless check has failed, so only that error is reported;
		// unlike listing, this runs on the caller's thread.
		if (failed) return;
		String result = "";
		IDefaultContextService service = ServiceManager.getInstance().getService(null, IDefaultContextService.class);
		if (service != null) {
			IPeerNode defCtx = service.getDefaultContext(null);
			if (defCtx != null) {
				result = printPeerNode(defCtx);
			}
		}
		reportSuccess(callback, result);
	}

}
