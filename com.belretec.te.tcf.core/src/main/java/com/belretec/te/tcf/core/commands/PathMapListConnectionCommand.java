/*
 * Prints the path map rules of a named connection, one per line, in the same -src/-dst option form
 * the add command takes. The rules come from the path map service. Unless -autogen is given, any
 * rule that the generator service also returns is dropped first. Rules whose protocol is "target"
 * are never printed.
 */
package com.belretec.te.tcf.core.commands;

import com.belretec.shell.core.commands.CmdBooleanParameter;
import com.belretec.shell.core.commands.CmdParameterFactory;
import com.belretec.shell.core.interfaces.ICommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.tcf.services.IPathMap;
import org.eclipse.tcf.te.runtime.services.ServiceManager;
import org.eclipse.tcf.te.tcf.core.interfaces.IPathMapGeneratorService;
import org.eclipse.tcf.te.tcf.core.interfaces.IPathMapService;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

/**
 * List the pathmaps on a connection.
 */
public class PathMapListConnectionCommand extends AbstractConnectionCommand {
	protected static final String PROP_GENERATED = "Generated"; //$NON-NLS-1$

	protected CmdBooleanParameter fAutoGen;

	@Override
	protected void declareParameters(CmdParameterFactory factory) {
		super.declareParameters(factory);
		fAutoGen = factory.flag("-autogen", "if this flag is present, the auto-generated pathmaps will be printed."); //$NON-NLS-1$
	}

	@Override
	protected void execute(ICommand.DoneExecute callback) {
		super.execute(callback);
		if (failed) return;
		boolean autoGen = fAutoGen.getValue();

		StringBuilder sb = new StringBuilder();
		IPeerNode peerNode = getPeerNodeByName();
		IPathMapService pathMapService = ServiceManager.getInstance().getService(peerNode, IPathMapService.class);
		List<IPathMap.PathMapRule> pathMapListToPrint = new ArrayList<IPathMap.PathMapRule>();
		IPathMap.PathMapRule[] pathMapArray = pathMapService.getPathMap(peerNode);
		// A null array from the service means there are no rules, so the list stays empty and an
		// empty string is reported.
		if (pathMapArray != null) {
			pathMapListToPrint.addAll(Arrays.asList(pathMapArray));
		}

		if (!autoGen) {
			// remove the generated ones
			IPathMapGeneratorService pathMapGenService = ServiceManager.getInstance().getService(peerNode, IPathMapGeneratorService.class);

			if (pathMapGenService != null) {
				IPathMap.PathMapRule[] rules = pathMapGenService.getPathMap(peerNode);
				// List.remove drops only the first element equal to each generated rule, so the
				// filtering relies on PathMapRule equality rather than identity.
				if (rules != null && rules.length > 0)
					for (IPathMap.PathMapRule rule : rules)
						pathMapListToPrint.remove(rule);
			}
		}
		// print the rest
		for (IPathMap.PathMapRule pmr : pathMapListToPrint) {
			// For example, a rule with source /a and destination /b yields the line -src "/a" -dst
			// "/b". A rule with protocol "target" is skipped even when -autogen is given.
			if (!"target".equals(pmr.getProtocol())) { //$NON-NLS-1$
				sb.append("-src \"").append(pmr.getSource()).append("\" -dst \"").append(pmr.getDestination()).append("\"\n"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		reportSuccess(callback, sb.toString());
	}
}
