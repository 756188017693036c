/* Stand-in for TCF UI's node properties table delegate, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.ui.delegates;

import org.eclipse.tcf.te.ui.interfaces.services.INodePropertiesTableUIDelegate;

/**
 * Node properties table delegate for peer nodes.
 */
public class NodePropertiesTableUIDelegate implements INodePropertiesTableUIDelegate {
}
