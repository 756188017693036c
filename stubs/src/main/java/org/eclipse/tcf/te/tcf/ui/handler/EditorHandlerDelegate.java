/* Stand-in for TCF UI's editor handler delegate, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.ui.handler;

import org.eclipse.tcf.te.ui.interfaces.handler.IEditorHandlerDelegate;

/**
 * Editor handler delegate for peer nodes.
 */
public class EditorHandlerDelegate implements IEditorHandlerDelegate {
}
