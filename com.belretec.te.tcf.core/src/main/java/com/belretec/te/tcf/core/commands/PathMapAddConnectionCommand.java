/*
 * Registers one source-to-destination path mapping on a named connection: it declares the two
 * options on top of the inherited parameters. After the inherited checks pass, execute looks up
 * the connection's path map service and hands it the pair.
 */
package com.belretec.te.tcf.core.commands;

import com.belretec.shell.core.commands.CmdOption;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.tcf.core.interfaces.IPathMapService;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

/**
 * Add a pathmap to a connection.
 */
public class PathMapAddConnectionCommand extends AbstractConnectionCommand {

	protected CmdOption fSource;
	protected CmdOption fDestination;

	@Override
	protected void declareParameters(CmdParameterFactory factory) {
		super.declareParameters(factory);
		fSource = factory.option("-src", "<src path>", true, "source path"); //$NON-NLS-1$ //$NON-NLS-2$
		fDestination = factory.option("-dst", "<dst path>", true, "destination path"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected void execute(ICommand.DoneExecute callback) {
		super.execute(callback);
		// Return without touching the path map service when the inherited execute has set the
		// failed flag.
		if (failed) return;
		IPeerNode peerNode = getPeerNodeByName();
		IPathMapService pathMapService = ServiceManager.getInstance().getService(peerNode, IPathMapService.class);
		pathMapService.addPathMap(peerNode, fSource.getValue(), fDestination.getValue());

		reportSuccess(callback, ""); //$NON-NLS-1$
	}
}
