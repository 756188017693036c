package com.belretec.te.tcf.ui.wrl;

import com.belretec.te.tcf.core.wrl.activator.CoreBundleActivator;
import com.belretec.te.tcf.core.wrl.interfaces.IPreferenceConstants;
import com.belretec.wrlinux.core.model.WRLinuxProjectAttributes;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.cdt.dsf.gdb.launching.LaunchUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.tcf.protocol.Protocol;
import org.eclipse.tcf.te.runtime.utils.Host;
import org.eclipse.tcf.te.tcf.locator.interfaces.nodes.IPeerNode;

/**
 * TCF utils class.
 */
public final class WRLinuxUIUtils {

	/**
	 * Compare two versions of the format mm.nn.oo
	 * @param versionA
	 * @param versionB
	 * @return <0 when versionA<versionB, ==0 when equal, >0 when versionA>versionB
	 */
	public static int compareVersions(String versionA, String versionB) {

		// A null version sorts before any non-null one, and two nulls are equal.
		if (versionA == null && versionB == null) {
			return 0;
		}

		if (versionA == null && versionB != null) {
			return -1;
		}

		if (versionA != null && versionB == null) {
			return 1;
		}

		if (versionA != null && versionB != null) {

			String[] splittedA = versionA.split("\\.");
			String[] splittedB = versionB.split("\\.");

			// Missing parts count as 0, so "1.2" equals "1.2.0". Parts compare as numbers, so
			// "7.10" > "7.9" even though it is smaller as a string.
			for (int i = 0, n = Math.max(splittedA.length, splittedB.length); i < n; i++) {

				// A part that is not a plain integer, such as "6a", throws NumberFormatException
				// to the caller.
				int partA = i < splittedA.length ? Integer.parseInt(splittedA[i]) : 0;
				int partB = i < splittedB.length ? Integer.parseInt(splittedB[i]) : 0;

				if (partA < partB) {
					return -1;
				}

				if (partA > partB) {
					return 1;
				}
			}

			return 0;
		}

		return 0;
	}

	/**
	 *
	 * @return true if section exists: the target type selector is there while the QEMU simulator is enabled
	 */
	public static boolean hasTargetSection(Object context) {
		return Platform.getPreferencesService().getBoolean(CoreBundleActivator.getUniqueIdentifier(), IPreferenceConstants.PREF_QEMU_ENABLED, false, null);
	}

	/**
	 * Returns the full WRL root directory or null if not found.
	 *
	 * @return WRL root dir path or null.
	 */
	public static String getWRProjectRootDir(String projectLocation) {
		String result = null;
		if (projectLocation != null) {
			IContainer[] containers = ResourcesPlugin.getWorkspace().getRoot().findContainersForLocationURI(new File(projectLocation).toURI());
			// Only the first matching container is checked, and it must be a project. Otherwise
			// the result stays null.
			if (containers != null && containers.length> 0 && containers[0] instanceof IProject) {
				IProject prj = (IProject) containers[0];
				WRLinuxProjectAttributes projectAttributes = new WRLinuxProjectAttributes(prj);
				IPath rootDir = projectAttributes.getRootDir();
				if (rootDir != null) {
					result = rootDir.toOSString();
				}
			}
		}
		return result;
	}


	/**
	 * Uses the CDT library to run gdb and get the version. Returns null if it fails
	 *
	 * @return The gdb version number or null.
	 */
	public static String getGDBVersion(final IPeerNode peerNode) {
		String gdbVersion = null;

		final AtomicReference<String> platformPrjRoot = new AtomicReference<String>();

		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				platformPrjRoot.set(peerNode.getPeer().getAttributes().get("PlatformPrjRoot"));
			}
		};
		// invokeAndWait blocks the caller until the runnable has run on the TCF dispatch thread,
		// so it must not be called from that thread.
		Assert.isTrue(!Protocol.isDispatchThread());
		Protocol.invokeAndWait(runnable);

		// An empty attribute is treated like a missing one, and the result is null.
		if (platformPrjRoot.get() != null && !"".equals(platformPrjRoot.get())) {
			String gdbExe = "scripts/gdb.sh";
			if (Host.isWindowsHost()) {
				gdbExe = "scripts/gdb.bat";
			}
			IPath gdbPath = new Path(platformPrjRoot.get()).append(gdbExe);
			try {
				// Create the configuration
				ILaunchConfigurationType launchConfigurationType = DebugPlugin.getDefault().getLaunchManager()
						.getLaunchConfigurationType("org.eclipse.cdt.launch.attachLaunchType"); //$NON-NLS-1$
				ILaunchConfigurationWorkingCopy wc;

				// The working copy is never saved. It only carries the gdb script path to
				// LaunchUtils.
				wc = launchConfigurationType.newInstance(null, "dummy");

				wc.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", gdbPath.toOSString());
				gdbVersion = LaunchUtils.getGDBVersion(wc);
			} catch (Exception e) {
				gdbVersion = null;
			}
		}
		return gdbVersion;
	}
}
