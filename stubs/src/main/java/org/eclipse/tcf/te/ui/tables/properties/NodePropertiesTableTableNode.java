/* Stand-in for Target Explorer's node properties table row, written from the callers in this project. */
package org.eclipse.tcf.te.ui.tables.properties;

/**
 * One row of a node properties table: a property name and its value as text.
 */
public class NodePropertiesTableTableNode {
	public final String name;
	public final String value;

	public NodePropertiesTableTableNode(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
