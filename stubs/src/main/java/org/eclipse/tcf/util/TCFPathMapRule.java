/* Stand-in for TCF's path map rule, written from the callers in this project. */
package org.eclipse.tcf.util;

import java.util.Map;

import org.eclipse.tcf.services.IPathMap;

/**
 * A path map rule held as a property map; equal when the property maps are equal.
 */
public class TCFPathMapRule implements IPathMap.PathMapRule {
	private final Map<String, Object> props;

	public TCFPathMapRule(Map<String, Object> props) {
		this.props = props;
	}

	@Override
	public Map<String, Object> getProperties() {
		return props;
	}

	@Override
	public String getSource() {
		return (String)props.get(IPathMap.PROP_SOURCE);
	}

	@Override
	public String getDestination() {
		return (String)props.get(IPathMap.PROP_DESTINATION);
	}

	@Override
	public String getProtocol() {
		return (String)props.get(IPathMap.PROP_PROTOCOL);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IPathMap.PathMapRule && props.equals(((IPathMap.PathMapRule)o).getProperties());
	}

	@Override
	public int hashCode() {
		return props.hashCode();
	}

	@Override
	public String toString() {
		return props.toString();
	}
}
