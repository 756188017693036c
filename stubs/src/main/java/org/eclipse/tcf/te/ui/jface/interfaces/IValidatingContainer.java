/* Stand-in for Target Explorer's validating container interface, written from the callers in this project. */
package org.eclipse.tcf.te.ui.jface.interfaces;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.tcf.te.ui.forms.parts.AbstractSection;

/**
 * A container (page, dialog) that validates its content on request.
 */
public interface IValidatingContainer {

	/**
	 * Validates the container content and updates its message and state.
	 */
	void validate();

	/**
	 * Collects the validation state of several message providers: the most severe message wins,
	 * any error or section that is not valid makes the result invalid.
	 */
	public static class ValidationResult {
		private boolean valid = true;
		private String message;
		private int messageType = IMessageProvider.NONE;

		public void setResult(IMessageProvider provider) {
			if (provider == null) return;
			if (provider.getMessageType() > messageType) {
				message = provider.getMessage();
				messageType = provider.getMessageType();
			}
			// A section that is not valid (e.g. asking for a missing value with an information) makes the result invalid too
			if (provider.getMessageType() == IMessageProvider.ERROR || provider instanceof AbstractSection && !((AbstractSection)provider).isValid()) valid = false;
		}

		public boolean isValid() {
			return valid;
		}

		public String getMessage() {
			return message;
		}

		public int getMessageType() {
			return messageType;
		}
	}
}
