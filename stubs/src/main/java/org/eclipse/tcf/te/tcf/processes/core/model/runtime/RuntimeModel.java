/* Stand-in for Target Explorer's process runtime model, written from the callers in this project. */
package org.eclipse.tcf.te.tcf.processes.core.model.runtime;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Status;
import org.eclipse.tcf.services.ISysMonitor;
import org.eclipse.tcf.te.runtime.interfaces.callback.ICallback;
import org.eclipse.tcf.te.tcf.processes.core.model.interfaces.IProcessContextNode;
import org.eclipse.tcf.te.tcf.processes.core.model.interfaces.runtime.IRuntimeModel;
import org.eclipse.tcf.te.tcf.processes.core.model.interfaces.runtime.IRuntimeModelRefreshService;

/** The processes of the target; the target stand-in is this machine, so they are read from /proc. */
public class RuntimeModel implements IRuntimeModel, IRuntimeModelRefreshService {
	private volatile List<IProcessContextNode> processes = Collections.emptyList();

	@Override
	public <V> V getService(Class<V> serviceType) {
		return serviceType.isInstance(this) ? serviceType.cast(this) : null;
	}

	@Override
	public List<IProcessContextNode> getProcesses() {
		return processes;
	}

	@Override
	public void refresh(ICallback callback, int depth) {
		List<IProcessContextNode> list = new ArrayList<IProcessContextNode>();
		File[] dirs = new File("/proc").listFiles(); //$NON-NLS-1$
		if (dirs != null) {
			for (File dir : dirs) {
				if (!dir.getName().matches("\\d+")) continue; //$NON-NLS-1$
				try {
					list.add(new ProcessContextNode(dir.toPath()));
				} catch (IOException e) { /* the process ended meanwhile */ }
			}
		}
		processes = list;
		callback.done(this, Status.OK_STATUS);
	}

	/** One process, read from /proc/<pid>; it is its own system monitor context. */
	static class ProcessContextNode implements IProcessContextNode, ISysMonitor.SysMonitorContext {
		private final Map<String, Object> props = new HashMap<String, Object>();

		ProcessContextNode(Path dir) throws IOException {
			// stat: "pid (comm) state ppid ..."; comm may hold blanks and parentheses
			String stat = new String(Files.readAllBytes(dir.resolve("stat"))); //$NON-NLS-1$
			int end = stat.lastIndexOf(')');
			props.put("PID", Long.valueOf(dir.getFileName().toString())); //$NON-NLS-1$
			props.put("File", stat.substring(stat.indexOf('(') + 1, end)); //$NON-NLS-1$
			props.put("State", stat.substring(end + 2, end + 3)); //$NON-NLS-1$
			for (String line : new String(Files.readAllBytes(dir.resolve("status"))).split("\n")) { //$NON-NLS-1$ //$NON-NLS-2$
				if (line.startsWith("TracerPid:")) props.put("TracerPID", Long.valueOf(line.substring(10).trim())); //$NON-NLS-1$ //$NON-NLS-2$
			}
			props.put("UserName", Files.getOwner(dir).getName()); //$NON-NLS-1$
			String cmdline = new String(Files.readAllBytes(dir.resolve("cmdline"))); //$NON-NLS-1$
			if (!cmdline.isEmpty()) props.put("cmdline", cmdline.split("\0")); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				props.put("CWD", Files.readSymbolicLink(dir.resolve("cwd")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
				props.put("Exe", Files.readSymbolicLink(dir.resolve("exe")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (IOException e) { /* another user's process */ }
		}

		@Override
		public ISysMonitor.SysMonitorContext getSysMonitorContext() {
			return this;
		}

		@Override
		public String getName() {
			return getFile();
		}

		@Override
		public Object getProperty(String key) {
			return props.get(key);
		}

		@Override
		public String getFile() {
			return (String)props.get("File"); //$NON-NLS-1$
		}

		@Override
		public long getPID() {
			return ((Long)props.get("PID")).longValue(); //$NON-NLS-1$
		}

		@Override
		public String getCurrentWorkingDirectory() {
			return (String)props.get("CWD"); //$NON-NLS-1$
		}

		@Override
		public String getUserName() {
			return (String)props.get("UserName"); //$NON-NLS-1$
		}

		@Override
		public long getTracerPID() {
			Object pid = props.get("TracerPID"); //$NON-NLS-1$
			return pid != null ? ((Long)pid).longValue() : 0;
		}

		@Override
		public String getState() {
			return (String)props.get("State"); //$NON-NLS-1$
		}

		@Override
		public Map<String, Object> getProperties() {
			return props;
		}
	}
}
