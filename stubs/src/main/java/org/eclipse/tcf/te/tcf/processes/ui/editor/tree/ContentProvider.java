/* Stand-in for Target Explorer's process tree content provider, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.processes.ui.editor.tree;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;
import org.eclipse.tcf.te.tcf.processes.core.model.ModelManager;

/** Input: a peer node; its children: the processes of its runtime model as of the last refresh. */
public class ContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return parentElement instanceof IPeerNode ? ModelManager.getRuntimeModel((IPeerNode)parentElement).getProcesses().toArray() : new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}
}
