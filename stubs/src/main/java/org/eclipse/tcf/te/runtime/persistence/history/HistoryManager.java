/* Stand-in for Target Explorer's history manager, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.persistence.history;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.tcf.protocol.JSON;

/**
 * Ordered entries (newest first) per history id, kept in "history.json" in the state location of
 * the stand-in bundle.
 */
public class HistoryManager {
	private static HistoryManager instance;
	private final File file = Platform.getStateLocation(Platform.getBundle("tcf.stubs")).append("history.json").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
	private final Map<String, List<String>> histories = new LinkedHashMap<String, List<String>>();

	@SuppressWarnings("unchecked")
	public static synchronized HistoryManager getInstance() {
		if (instance == null) {
			instance = new HistoryManager();
			try {
				if (instance.file.exists()) {
					Map<String, Object> saved = (Map<String, Object>)JSON.parseOne(Files.readAllBytes(instance.file.toPath()));
					for (Map.Entry<String, Object> e : saved.entrySet()) instance.histories.put(e.getKey(), new ArrayList<String>((List<String>)e.getValue()));
				}
			} catch (IOException e) {
				Platform.getLog(HistoryManager.class).error(e.getMessage(), e);
			}
		}
		return instance;
	}

	/** The newest entry of the history, or null. */
	public synchronized String getFirst(String historyId) {
		List<String> entries = histories.get(historyId);
		return entries != null && !entries.isEmpty() ? entries.get(0) : null;
	}

	/** Puts the entry first in the history, keeping at most maxLength entries. */
	public synchronized void add(String historyId, String entry, int maxLength) {
		List<String> entries = histories.computeIfAbsent(historyId, k -> new ArrayList<String>());
		entries.remove(entry);
		entries.add(0, entry);
		while (entries.size() > maxLength) entries.remove(entries.size() - 1);
		save();
	}

	public synchronized void remove(String historyId, String entry) {
		List<String> entries = histories.get(historyId);
		if (entries != null && entries.remove(entry)) save();
	}

	private void save() {
		try {
			Files.write(file.toPath(), JSON.toJSON(histories).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			Platform.getLog(HistoryManager.class).error(e.getMessage(), e);
		}
	}
}
