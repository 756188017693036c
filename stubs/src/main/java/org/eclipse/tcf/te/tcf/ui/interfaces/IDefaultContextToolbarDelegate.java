/* Stand-in for TCF UI's default context toolbar delegate interface, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.ui.interfaces;

/**
 * Delegate telling the default context toolbar which new configuration wizards to offer.
 */
public interface IDefaultContextToolbarDelegate {
	String[] getToolbarNewConfigWizardIds(Object node);
}
