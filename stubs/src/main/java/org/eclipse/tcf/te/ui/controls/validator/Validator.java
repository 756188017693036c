/* Stand-in for Target Explorer's input validator base, written from the callers in this project. */
package org.eclipse.tcf.te.ui.controls.validator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IMessageProvider;

/**
 * Validates a text and leaves a message with its type. The attributes are bit flags:
 * bit 1 means a value is mandatory; subclasses define further bits.
 */
public abstract class Validator implements IMessageProvider {
	public static final int ATTR_MANDATORY = 1;

	private final int attributes;
	private final Map<String, String> messageTexts = new HashMap<String, String>();
	private String message;
	private int messageType = NONE;

	public Validator(int attributes) {
		this.attributes = attributes;
	}

	/**
	 * Validates the text, setting the message (or clearing it) on the way.
	 */
	public abstract boolean isValid(String text);

	public boolean isMandatory() {
		return isAttribute(ATTR_MANDATORY);
	}

	protected boolean isAttribute(int attribute) {
		return (attributes & attribute) == attribute;
	}

	/**
	 * Replaces the text of the message with the given key.
	 */
	public void setMessageText(String key, String text) {
		messageTexts.put(key, text);
	}

	/**
	 * Sets the message with the given key, or the default text when it was not replaced.
	 */
	protected void setMessage(String key, String defaultText, int type) {
		setMessage(messageTexts.containsKey(key) ? messageTexts.get(key) : defaultText, type);
	}

	public void setMessage(String message, int messageType) {
		this.message = message;
		this.messageType = messageType;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public int getMessageType() {
		return messageType;
	}

	/**
	 * Common start of a check: clears the message and handles an empty text.
	 *
	 * @return <code>null</code> if the text is not empty, otherwise the validation result.
	 */
	protected Boolean checkEmpty(String text, String missingKey) {
		setMessage(null, NONE);
		if (text != null && text.trim().length() > 0) return null;
		if (!isMandatory()) return Boolean.TRUE;
		setMessage(missingKey, "Please enter a value.", INFORMATION); //$NON-NLS-1$
		return Boolean.FALSE;
	}
}
