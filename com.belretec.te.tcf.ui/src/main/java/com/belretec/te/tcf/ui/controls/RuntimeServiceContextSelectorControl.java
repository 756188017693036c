/*
 * A context selector whose tree shows only peer nodes accepted by a RuntimeServiceContextFilter.
 * The constructor builds that filter from the given runtime service names and the flag for
 * disconnected contexts. The extra viewer filter is added after the base filters and hands each
 * peer node to isValidContext, which subclasses may override.
 */
package com.belretec.te.tcf.ui.controls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.locator.services.selection.RuntimeServiceContextFilter;
import org.eclipse.tcf.te.tcf.ui.controls.ContextSelectorSectionControl;
import org.eclipse.tcf.te.ui.views.sections.AbstractContextSelectorSection;

/**
 * Wrapper for the ContextSelectorSectionControl.
 * <p>
 * Only contexts accepted by a runtime service context filter built from the
 * given runtime services are shown.
 */
public class RuntimeServiceContextSelectorControl extends ContextSelectorSectionControl
{
	protected RuntimeServiceContextFilter filter = null;

	/**
	 * Constructor.
	 * 
	 * @param parentSection
	 *        The parent section or <code>null</code>.
	 * @param parentPage
	 *        The parent dialog page or <code>null</code>.
	 */
	public RuntimeServiceContextSelectorControl(AbstractContextSelectorSection parentSection, IDialogPage parentPage, String[] runtimeServices, boolean doShowDisconnectedContexts)
	{
		super(parentSection, parentPage);

		filter = new RuntimeServiceContextFilter(runtimeServices, doShowDisconnectedContexts);
	}

	/**
	 * The tree fills the available width and has a 30-pixel height hint.
	 */
	protected void doConfigureTreeLayoutData(Tree tree)
	{
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.heightHint = 30;
		tree.setLayoutData(layoutData);

	}

	@Override
	protected ViewerFilter[] doCreateViewerFilters()
	{
		List<ViewerFilter> filters = new ArrayList<ViewerFilter>(Arrays.asList(super.doCreateViewerFilters()));

		// Any element that is not an IPeerNode is hidden, and a peer node stays only if
		// isValidContext accepts it.
		filters.add(new ViewerFilter(){
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element)
			{
				if (element instanceof IPeerNode)
				{
					return isValidContext((IPeerNode) element);
				}
				return false;
			}
		});

		return filters.toArray(new ViewerFilter[filters.size()]);
	}

	/**
	 * By default, the decision comes from the filter built in the constructor.
	 */
	protected boolean isValidContext(IPeerNode peerNode)
	{
		return filter.select(peerNode);
	}
}
