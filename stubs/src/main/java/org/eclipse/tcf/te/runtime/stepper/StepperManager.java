/* Stand-in for Target Explorer's step and step group registry, written from the callers in this project. */
package org.eclipse.tcf.te.runtime.stepper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.tcf.te.runtime.stepper.interfaces.IFullQualifiedId;
import org.eclipse.tcf.te.runtime.stepper.interfaces.IStep;

/**
 * Reads the steps (org.eclipse.tcf.te.runtime.stepper.steps) and step groups
 * (org.eclipse.tcf.te.runtime.stepper.stepGroups) and resolves a group into its ordered steps.
 */
public class StepperManager {
	private static StepperManager instance;
	private final Map<String, IConfigurationElement> steps = new HashMap<String, IConfigurationElement>();
	private final Map<String, String> groupLabels = new HashMap<String, String>();
	private final Map<String, List<String>> groups = new HashMap<String, List<String>>();

	/** A step to run, with its full qualified id. */
	public static class StepRef implements IFullQualifiedId {
		public final String id;
		public final IStep step;

		StepRef(String id, IStep step) {
			this.id = id;
			this.step = step;
		}

		@Override
		public String getId() {
			return id;
		}
	}

	public static synchronized StepperManager getInstance() {
		if (instance == null) instance = new StepperManager();
		return instance;
	}

	private StepperManager() {
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.tcf.te.runtime.stepper.steps")) { //$NON-NLS-1$
			steps.put(e.getAttribute("id"), e); //$NON-NLS-1$
		}
		// References without position first, then the ones placed before or after another
		// reference, as long as their anchor can be found; the rest is appended.
		List<IConfigurationElement> placed = new ArrayList<IConfigurationElement>();
		List<String> placedGroups = new ArrayList<String>();
		for (IConfigurationElement g : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.tcf.te.runtime.stepper.stepGroups")) { //$NON-NLS-1$
			String id = g.getAttribute("id"); //$NON-NLS-1$
			if (g.getAttribute("label") != null) groupLabels.put(id, g.getAttribute("label")); //$NON-NLS-1$ //$NON-NLS-2$
			List<String> refs = groups.computeIfAbsent(id, k -> new ArrayList<String>());
			for (IConfigurationElement r : g.getChildren("references")) { //$NON-NLS-1$
				for (IConfigurationElement ref : r.getChildren("reference")) { //$NON-NLS-1$
					if (ref.getAttribute("insertBefore") == null && ref.getAttribute("insertAfter") == null) refs.add(ref.getAttribute("id")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					else { placed.add(ref); placedGroups.add(id); }
				}
			}
		}
		boolean progress = true;
		while (progress && !placed.isEmpty()) {
			progress = false;
			for (int i = 0; i < placed.size(); i++) {
				IConfigurationElement ref = placed.get(i);
				List<String> refs = groups.get(placedGroups.get(i));
				String before = ref.getAttribute("insertBefore"); //$NON-NLS-1$
				int index = refs.indexOf(before != null ? before : ref.getAttribute("insertAfter")); //$NON-NLS-1$
				if (index >= 0) {
					refs.add(before != null ? index : index + 1, ref.getAttribute("id")); //$NON-NLS-1$
					placed.remove(i);
					placedGroups.remove(i);
					progress = true;
					break;
				}
			}
		}
		for (int i = 0; i < placed.size(); i++) groups.get(placedGroups.get(i)).add(placed.get(i).getAttribute("id")); //$NON-NLS-1$
	}

	public String getLabel(String groupId) {
		return groupLabels.get(groupId);
	}

	/** New instances of the steps of the group, nested groups resolved, in order. */
	public List<StepRef> getSteps(String groupId) throws CoreException {
		List<StepRef> result = new ArrayList<StepRef>();
		addSteps(groupId, groupId, result);
		return result;
	}

	private void addSteps(String groupId, String path, List<StepRef> result) throws CoreException {
		for (String ref : groups.getOrDefault(groupId, new ArrayList<String>())) {
			if (groups.containsKey(ref)) addSteps(ref, path + "/" + ref, result); //$NON-NLS-1$
			else if (steps.containsKey(ref)) result.add(new StepRef(path + "/" + ref, (IStep)steps.get(ref).createExecutableExtension("class"))); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
