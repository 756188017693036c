/* Stand-in for TCF UI's locator node selection dialog, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.ui.dialogs;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.tcf.protocol.IPeer;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.ILocatorNode;
import org.eclipse.tcf.te.tcf.locator.model.ModelManager;

/**
 * Dialog listing the locator nodes (agents found by the TCF locator) to pick one from.
 */
public class LocatorNodeSelectionDialog extends TitleAreaDialog {
	private TableViewer viewer;
	private ISelection selection;

	/**
	 * @param parent The parent shell or <code>null</code>.
	 * @param proxyAllowed Whether a proxy address is allowed (not needed for the plain list shown here).
	 */
	public LocatorNodeSelectionDialog(Shell parent, boolean proxyAllowed) {
		super(parent);
	}

	protected String getDialogTitle() {
		return "Select Agent";
	}

	protected String getTitle() {
		return "Agents";
	}

	protected String getDefaultMessage() {
		return "Select an agent found by the locator.";
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(getDialogTitle());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite)super.createDialogArea(parent);
		setTitle(getTitle());
		setMessage(getDefaultMessage());

		final AtomicReference<ILocatorNode[]> nodes = new AtomicReference<ILocatorNode[]>();
		Protocol.invokeAndWait(() -> nodes.set(ModelManager.getLocatorModel().getLocatorNodes()));

		viewer = new TableViewer(area, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 200;
		viewer.getTable().setLayoutData(gd);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				IPeer peer = ((ILocatorNode)element).getPeer();
				return peer.getName() + " (" + peer.getAttributes().get(IPeer.ATTR_IP_HOST) + ")";
			}
		});
		viewer.setInput(nodes.get());
		if (selection != null) viewer.setSelection(selection, true);
		viewer.addDoubleClickListener(e -> okPressed());
		return area;
	}

	public void setSelection(ISelection selection) {
		this.selection = selection;
	}

	public ISelection getSelection() {
		return selection;
	}

	@Override
	protected void okPressed() {
		selection = viewer.getSelection();
		super.okPressed();
	}
}
