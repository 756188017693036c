/* Stand-in for Target Explorer's properties container interface, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.interfaces.properties;

import java.util.Map;

public interface IPropertiesContainer {
	Map<String, Object> getProperties();
	void setProperties(Map<String, Object> properties);
	void clearProperties();
	Object getProperty(String key);
	boolean setProperty(String key, Object value);
	String getStringProperty(String key);
	int getIntProperty(String key);
	long getLongProperty(String key);
	boolean getBooleanProperty(String key);
	boolean isProperty(String key, Object value);
	boolean containsKey(String key);
	boolean isEmpty();
	boolean setChangeEventsEnabled(boolean enabled);
	void fireChangeEvent(String key, Object oldValue, Object newValue);
}
