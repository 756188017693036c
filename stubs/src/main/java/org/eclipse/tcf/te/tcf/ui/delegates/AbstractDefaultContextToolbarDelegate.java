/* Stand-in for TCF UI's default context toolbar delegate base, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.ui.delegates;

import org.eclipse.tcf.te.tcf.ui.interfaces.IDefaultContextToolbarDelegate;

/**
 * Base of the default context toolbar delegates.
 */
public abstract class AbstractDefaultContextToolbarDelegate implements IDefaultContextToolbarDelegate {
}
