/* Stand-in for Target Explorer's editor handler delegate interface, written from the callers in this project. */
package org.eclipse.tcf.te.ui.interfaces.handler;

/**
 * Type under which a UI service hands out its editor handler delegate.
 */
public interface IEditorHandlerDelegate {
}
