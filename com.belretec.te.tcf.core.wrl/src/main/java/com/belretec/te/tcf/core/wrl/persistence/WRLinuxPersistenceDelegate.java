/*
 * Serializes peer data through the Gson-based base delegate, then adds fixed attributes to the
 * resulting map before it is returned.
 */
package com.belretec.te.tcf.core.wrl.persistence;

import java.io.IOException;
import java.util.Map;

import org.eclipse.tcf.te.tcf.locator.persistence.GsonPeerPersistenceDelegate;

public class WRLinuxPersistenceDelegate extends GsonPeerPersistenceDelegate {
	 
    @Override
    protected Map<String, Object> toMap(Object ctx) throws IOException {
        Map<String, Object> map = super.toMap(ctx);
        // These puts overwrite any same-named keys the base map already held.
        map.put("Type", "wrlinux");
        map.put("OfflineServices", "Processes,ProcessesV1,SysMonitor,FileSystem,PathMap");
        map.put("SupportsRecentActionHistory", "false");
        return map;
    }
    
}
