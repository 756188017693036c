/* Stand-in for Target Explorer's node properties table UI delegate interface, written from the callers in this project. */
package org.eclipse.tcf.te.ui.interfaces.services;

/**
 * Type under which a UI service hands out its node properties table delegate.
 */
public interface INodePropertiesTableUIDelegate {
}
