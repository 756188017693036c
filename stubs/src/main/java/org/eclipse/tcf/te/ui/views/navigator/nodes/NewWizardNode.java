/* Stand-in for Target Explorer's "new wizard" view node, written from the callers in this project. */
package org.eclipse.tcf.te.ui.views.navigator.nodes;

import org.eclipse.swt.graphics.Image;

/**
 * A view node that stands for a new wizard; opening it starts the wizard with the given id.
 */
public class NewWizardNode {
	private final String wizardId;
	private final String label;
	private final Image image;

	/**
	 * @param parent The parent node (the category; not needed here).
	 */
	public NewWizardNode(String wizardId, String label, Image image, Object parent) {
		this.wizardId = wizardId;
		this.label = label;
		this.image = image;
	}

	public String getWizardId() {
		return wizardId;
	}

	public String getLabel() {
		return label;
	}

	public Image getImage() {
		return image;
	}
}
