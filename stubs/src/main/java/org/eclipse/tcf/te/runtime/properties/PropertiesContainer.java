/* Stand-in for Target Explorer's properties container, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.properties;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.eclipse.tcf.te.runtime.events.ChangeEvent;
import org.eclipse.tcf.te.runtime.events.EventManager;
import org.eclipse.tcf.te.runtime.interfaces.properties.IPropertiesContainer;

/**
 * Thread-safe map of properties. Values read as String, int, long or boolean are converted
 * from whatever type they were written with. Setting a value to null removes the key.
 */
public class PropertiesContainer implements IPropertiesContainer {
	private final Map<String, Object> properties = new HashMap<String, Object>();
	private volatile boolean changeEvents = false;

	@Override
	public synchronized Map<String, Object> getProperties() {
		return new HashMap<String, Object>(properties);
	}

	@Override
	public void setProperties(Map<String, Object> properties) {
		// Merges the given entries into the current ones through setProperty, so keys missing from
		// the map are kept and each changed key may fire its own change event; Target Explorer's
		// container replaces all previously set properties at once.
		for (Map.Entry<String, Object> e : properties.entrySet()) setProperty(e.getKey(), e.getValue());
	}

	@Override
	public synchronized void clearProperties() {
		properties.clear();
	}

	@Override
	public synchronized Object getProperty(String key) {
		return properties.get(key);
	}

	@Override
	public boolean setProperty(String key, Object value) {
		Object old;
		synchronized (this) {
			old = value != null ? properties.put(key, value) : properties.remove(key);
		}
		if (Objects.equals(old, value)) return false;
		fireChangeEvent(key, old, value);
		return true;
	}

	@Override
	public String getStringProperty(String key) {
		Object value = getProperty(key);
		return value != null ? value.toString() : null;
	}

	@Override
	public int getIntProperty(String key) {
		return (int)getLongProperty(key);
	}

	@Override
	public long getLongProperty(String key) {
		Object value = getProperty(key);
		if (value instanceof Number) return ((Number)value).longValue();
		try {
			return value != null ? Long.parseLong(value.toString().trim()) : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@Override
	public boolean getBooleanProperty(String key) {
		Object value = getProperty(key);
		return value instanceof Boolean ? ((Boolean)value).booleanValue() : value != null && Boolean.parseBoolean(value.toString().trim());
	}

	@Override
	public boolean isProperty(String key, Object value) {
		Object current = getProperty(key);
		return Objects.equals(current, value) || current != null && value != null && current.toString().equals(value.toString());
	}

	@Override
	public synchronized boolean containsKey(String key) {
		return properties.containsKey(key);
	}

	@Override
	public synchronized boolean isEmpty() {
		return properties.isEmpty();
	}

	@Override
	public boolean setChangeEventsEnabled(boolean enabled) {
		boolean old = changeEvents;
		changeEvents = enabled;
		return old;
	}

	@Override
	public void fireChangeEvent(String key, Object oldValue, Object newValue) {
		if (changeEvents) EventManager.getInstance().fireEvent(new ChangeEvent(this, key, oldValue, newValue));
	}
}
