/*
 * Deletes path map rules from a named connection, choosing them by the optional -src and -dst
 * values. With neither option, every current rule is removed. With one option, the rules whose
 * source or destination equals it are removed, and with both, only rules matching both. Matching
 * rules are collected first and then passed to the service in a single removePathMap call.
 */
package com.belretec.te.tcf.core.commands;

import com.belretec.shell.core.commands.CmdOption;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.tcf.services.IPathMap;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.tcf.core.interfaces.IPathMapService;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

/**
 * Remove a pathmap from a connection.
 */
public class PathMapRemoveConnectionCommand extends AbstractConnectionCommand {

	protected CmdOption fSource;
	protected CmdOption fDestination;

	@Override
	protected void declareParameters(CmdParameterFactory factory) {
		super.declareParameters(factory);
		fSource = factory.option("-src", "<src path>", false, "source path"); //$NON-NLS-1$ //$NON-NLS-2$
		fDestination = factory.option("-dst", "<dst path>", false, "destination path"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected void execute(ICommand.DoneExecute callback) {
		super.execute(callback);
		if (failed) return;

		boolean removeAll = false;
		List<IPathMap.PathMapRule> pathMapListToRemove = new ArrayList<IPathMap.PathMapRule>();

		IPeerNode peerNode = getPeerNodeByName();
		IPathMapService pathMapService = ServiceManager.getInstance().getService(peerNode, IPathMapService.class);

		// For example, with only -src /a given, removeAll stays false and the first filter branch
		// below picks every rule whose source is /a.
		if (!fSource.hasValue() && !fDestination.hasValue())
			removeAll = true;

		// When the service returns null, nothing is collected and success is reported whatever
		// options were given.
		IPathMap.PathMapRule[] pathMapArray = pathMapService.getPathMap(peerNode);
		if (pathMapArray != null) {
			if (removeAll) {
				pathMapListToRemove.addAll(Arrays.asList(pathMapArray));
			} else {
				if (fSource.hasValue() && !fDestination.hasValue()) {
					for (IPathMap.PathMapRule pmr : pathMapArray) {
						if (fSource.getValue().equals(pmr.getSource()))
							pathMapListToRemove.add(pmr);
					}
				} else if (!fSource.hasValue() && fDestination.hasValue()) {
					for (IPathMap.PathMapRule pmr : pathMapArray) {
						if (fDestination.getValue().equals(pmr.getDestination()))
							pathMapListToRemove.add(pmr);
					}
				} else {
					for (IPathMap.PathMapRule pmr : pathMapArray) {
						if (fSource.getValue().equals(pmr.getSource()) && fDestination.getValue().equals(pmr.getDestination()))
							pathMapListToRemove.add(pmr);
					}
				}

				// A filter that matched nothing is reported as an error. A remove-all on a
				// connection with no rules is not, because that path skips this check and falls
				// through to success.
				if (pathMapListToRemove.isEmpty()) {
					reportError(callback, "Given pathmap does not exist."); //$NON-NLS-1$
					return;
				}
			}
		}

		if (!pathMapListToRemove.isEmpty()) {
			pathMapService.removePathMap(peerNode, pathMapListToRemove.toArray(new IPathMap.PathMapRule[pathMapListToRemove.size()]));
		}

		reportSuccess(callback, ""); //$NON-NLS-1$
	}

}
